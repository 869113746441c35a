// Stand-in for Crashlytics (com.crashlytics.android): there is no crash-report service here, so a
// reported exception is only written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
