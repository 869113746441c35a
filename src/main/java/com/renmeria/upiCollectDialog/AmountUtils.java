package com.renmeria.upiCollectDialog;

import java.math.BigDecimal;

public class AmountUtils {

    /** True when both texts are the same amount, e.g. "500" and "500.00"; false on null or bad text. */
    public static boolean isAmountMatched(String expected, String received) {
        if (expected == null || received == null) return false;
        try {
            return new BigDecimal(expected.trim().replace(",", ""))
                    .compareTo(new BigDecimal(received.trim().replace(",", ""))) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
