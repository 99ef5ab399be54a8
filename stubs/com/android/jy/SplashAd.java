// Stand-in for the "jy" ad SDK's splash ad: it shows nothing and reports "no ad" through
// onAdFailed, later on the main thread.
package com.android.jy;

import android.app.Activity;
import android.view.ViewGroup;

public class SplashAd {

    public SplashAd(Activity activity, ViewGroup container, String posId, final SplashAdListener listener) {
        if (listener == null) return;
        NoAd.later(new Runnable() {
            @Override public void run() {
                listener.onAdFailed(NoAd.CODE, NoAd.MSG);
            }
        });
    }
}
