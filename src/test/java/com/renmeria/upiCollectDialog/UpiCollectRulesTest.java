/*
 * Robolectric unit tests for the helpers behind UPI collection: PaymentMessageParser and
 * AmountUtils decide whether a payment notification matches, XmlUtils.getErrorDetails reads the
 * error from a PID reply, and QRTimerUtil runs the QR countdown and then the wait until expiry.
 * The timer test advances only the main looper's fake clock and reads the listener events in the
 * order they arrive.
 */
package com.renmeria.upiCollectDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UpiCollectRulesTest {

    @Test
    public void notificationAmountAndOutcomeDecideTheMatch() {
        // The amount is the number after the currency marker, whether Rs., INR or ₹; "Txn 98765"
        // is not taken as the amount, and "1,500" comes back without its comma.
        assertEquals("500.00", PaymentMessageParser.extractAmount("Rs.500.00 received from Ravi"));
        assertEquals("1500", PaymentMessageParser.extractAmount("Txn 98765: INR 1,500 credited"));
        assertEquals("250.50", PaymentMessageParser.extractAmount("₹ 250.50 paid successfully"));
        assertNull(PaymentMessageParser.extractAmount("Payment received"));
        assertTrue(PaymentMessageParser.isSuccess("Rs. 500 received"));
        String failed = "Payment of Rs. 500 failed, amount not credited";
        assertTrue(PaymentMessageParser.isFailed(failed));
        assertFalse(PaymentMessageParser.isSuccess(failed));
        // Amounts are matched as numbers, so "500" equals "500.00"; an empty amount never matches.
        assertTrue(AmountUtils.isAmountMatched("500", "500.00"));
        assertFalse(AmountUtils.isAmountMatched("500", "5000"));
        assertFalse(AmountUtils.isAmountMatched("", "500"));
    }

    @Test
    public void errorDetailsComeFromTheFirstRespOnly() {
        // Only the first Resp is read, so its 720 wins over the later nested Resp with errCode 0.
        Pair<String, String> e = XmlUtils.getErrorDetails("<PidData><Resp errCode=\"720\" errInfo=\"Device not ready\"/>"
                + "<Data><Resp errCode=\"0\" errInfo=\"ok\"/></Data></PidData>");
        assertEquals("720", e.first);
        assertEquals("Device not ready", e.second);
        // Each of these yields null: no Resp, truncated XML, and a document that declares a
        // DOCTYPE with an entity.
        assertNull(XmlUtils.getErrorDetails("<PidData><Data/></PidData>"));
        assertNull(XmlUtils.getErrorDetails("<PidData><Resp errCode=\"0\""));
        assertNull(XmlUtils.getErrorDetails("<!DOCTYPE PidData [<!ENTITY x \"1\">]>"
                + "<PidData><Resp errCode=\"0\" errInfo=\"&x;\"/></PidData>"));
    }

    @Test
    public void qrCountdownThenWaitingUntilExpiryAndCancelStops() {
        final List<String> events = new ArrayList<>();
        QRTimerUtil.TimerListener listener = new QRTimerUtil.TimerListener() {
            public void onQRExpired() { events.add("expired"); }
            public void onWaitingTick(String t) { events.add(t); }
            public void onFinished() { events.add("finished"); }
        };
        // The countdown runs 70 s on the looper clock, while expiry is 5 s ahead on the real
        // clock, which barely moves during the test.
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        // Timers run on the fake looper clock, the expiry is read against the real (still) clock.
        String expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 5_000));
        QRTimerUtil.startQRCountdown(expiry, 70, tv, listener);
        // 70 seconds is shown as 01:10.
        idle(0);
        assertEquals("01:10", tv.getText().toString());
        idle(1);
        assertEquals("01:09", tv.getText().toString());
        assertTrue(events.isEmpty());
        idle(69);
        assertEquals("00:00", tv.getText().toString());
        assertEquals("expired", events.get(0));
        // After expiry the waiting ticks show the time left until the expiry, 00:05 or 00:04
        // depending on how much real time has passed.
        assertTrue(events.get(1), events.get(1).matches("00:0[45]"));
        // Six more looper seconds carry past the 5-second expiry, so the last event is finished.
        idle(6);
        assertEquals("finished", events.get(events.size() - 1));

        events.clear();
        QRTimerUtil.startQRCountdown(expiry, 70, tv, listener);
        idle(1);
        // After cancel, 100 more seconds change neither the text nor the events.
        QRTimerUtil.cancel();
        idle(100);
        assertEquals("01:09", tv.getText().toString());
        assertTrue(events.isEmpty());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
