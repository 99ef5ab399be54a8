/*
 * Stand-in for the base library's toast helper (com.missu.base.util): short or long toasts on the
 * application context, posted to the main thread when called from another thread.
 */
package com.missu.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.seldelin.read.RhythmApp;

public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /** duration: Toast.LENGTH_SHORT/LENGTH_LONG, or milliseconds (above 2000 shows a long toast). */
    public static void show(String text, int duration) {
        showToast(text, duration);
    }

    public static void showLong(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(final String text, int duration) {
        final int length = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (RhythmApp.instance != null) {
                    Toast.makeText(RhythmApp.instance, text, length).show();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }
}
