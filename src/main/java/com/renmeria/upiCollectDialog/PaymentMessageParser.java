/*
 * Three static checks on a notification text. extractAmount takes the first number marked with a
 * currency sign. isFailed looks for failure words. isSuccess needs a success word and no failure
 * word, so "payment failed, amount credited back" counts only as failed.
 */
package com.renmeria.upiCollectDialog;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the amount and the outcome from a payment notification text.
 */
public class PaymentMessageParser {

    /**
     * The lookbehinds stop "rs" or "inr" matching inside a longer word, so "hours 5" gives no
     * amount.
     */
    private static final Pattern AMOUNT = Pattern.compile(
            "(?:(?<![a-z])rs\\.?|(?<![a-z])inr|\u20B9)\\s*([0-9][0-9,]*(?:\\.[0-9]+)?)",
            Pattern.CASE_INSENSITIVE);

    /** The amount after Rs/Rs./INR/₹ without thousands commas, e.g. "500.00"; null when none. */
    public static String extractAmount(String text) {
        if (text == null) return null;
        Matcher m = AMOUNT.matcher(text);
        // Only the first match counts: "Rs 1,250.50 received, bal Rs 900" gives "1250.50".
        return m.find() ? m.group(1).replace(",", "") : null;
    }

    public static boolean isSuccess(String text) {
        if (text == null) return false;
        String t = text.toLowerCase(Locale.ROOT);
        return (t.contains("success") || t.contains("received") || t.contains("credited")) && !isFailed(text);
    }

    public static boolean isFailed(String text) {
        if (text == null) return false;
        String t = text.toLowerCase(Locale.ROOT);
        return t.contains("fail") || t.contains("declined") || t.contains("rejected");
    }
}
