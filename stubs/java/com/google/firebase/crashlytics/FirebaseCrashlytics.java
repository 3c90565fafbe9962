// Stand-in: a replacement of Google's crash reporting service, which can't be reached here. Messages
// go to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Crash reporting: writes the logged messages to the device log. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }
}
