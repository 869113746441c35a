/*
 * One static timer is shared, so only one countdown runs at a time and each start cancels the one
 * before it. The first phase writes mm:ss into the text view every second. When it ends it reports
 * onQRExpired and then, unless the listener started a new countdown from that callback, chains
 * into the waiting phase, which reports ticks and finally onFinished.
 */
package com.renmeria.upiCollectDialog;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Two-phase countdown of the collect QR: first the time the QR is shown (in timerView), then the
 * waiting time until the expiry date during which the payment may still be confirmed.
 */
public class QRTimerUtil {

    /**
     * Held so that cancel can stop whichever phase is running; each phase clears it when it
     * finishes.
     */
    private static CountDownTimer timer;

    public interface TimerListener {
        void onQRExpired();

        void onWaitingTick(String remainingTime);

        void onFinished();
    }

    public static void startQRCountdown(final String expiryDate, long seconds, final TextView timerView, final TimerListener listener) {
        cancel();
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerView.setText(format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Cleared before the listener is called, so a restart from onQRExpired can be
                // detected just below.
                timer = null;
                timerView.setText(format(0));
                listener.onQRExpired();
                // A non-null timer here means onQRExpired started a fresh countdown, which the
                // waiting phase must not replace.
                if (timer == null) {
                    startWaiting(expiryDate, listener);
                }
            }
        }.start();
    }

    private static void startWaiting(String expiryDate, final TimerListener listener) {
        long remaining = 0;
        try {
            // The text is parsed in the device's time zone; text that cannot be parsed leaves
            // remaining at 0.
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(expiryDate);
            remaining = end.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An expiry that has already passed, or could not be read, ends at once with onFinished
        // and no waiting ticks.
        if (remaining <= 0) {
            listener.onFinished();
            return;
        }
        timer = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onWaitingTick(format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                timer = null;
                listener.onFinished();
            }
        }.start();
    }

    public static void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Whole seconds rounded up, as mm:ss. */
    private static String format(long millis) {
        // Rounding up keeps 00:00 off the display while time is left: 59001 ms becomes 60 seconds,
        // shown as 01:00.
        long secs = (millis + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60);
    }
}
