/*
 * Keeps one process-wide instance, created lazily under a lock, and a single listener slot.
 * register replaces any earlier listener and unregister clears it. onPaymentReceived forwards to
 * whichever listener is set at that moment and drops the data when none is set.
 */
package com.renmeria.upiCollectDialog;

/**
 * Hands payment notifications to the one registered listener (the UPI collect sheet).
 */
public class PaymentEventManager {

    private static PaymentEventManager instance;
    private PaymentListener listener;

    public interface PaymentListener {
        void onPaymentNotification(String data);
    }

    public static synchronized PaymentEventManager getInstance() {
        if (instance == null) {
            instance = new PaymentEventManager();
        }
        return instance;
    }

    public void register(PaymentListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        this.listener = null;
    }

    public void onPaymentReceived(String data) {
        // Reading the field once means an unregister between the check and the call cannot null
        // it.
        PaymentListener l = listener;
        if (l != null) {
            l.onPaymentNotification(data);
        }
    }
}
