/*
 * Stand-in for the base library's log helper (com.missu.base.manager.support): debug lines and
 * user events to the Android log.
 */
package com.missu.base.manager.support;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "missu";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}
