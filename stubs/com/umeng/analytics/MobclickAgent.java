// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent): there is no
// analytics service here, so page and event reports are only written to the debug log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + name(context));
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    /**
     * The SDK saves unsent analytics before the process ends; here it only logs.
     */
    public static void onKillProcess(Context context) {
        Log.d(TAG, "kill process");
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
