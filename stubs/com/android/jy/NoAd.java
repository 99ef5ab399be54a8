// Part of the stand-in for the "jy" ad SDK: the one answer every ad request gets here,
// "no ad", delivered later on the main thread as the real SDK delivers its callbacks.
package com.android.jy;

import android.os.Handler;
import android.os.Looper;

final class NoAd {

    static final int CODE = 40020;
    static final String MSG = "no ad";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoAd() {
    }

    static void later(Runnable r) {
        MAIN.post(r);
    }
}
