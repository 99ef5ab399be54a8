// Stand-in for the "jy" ad SDK's native ad loader: loadAd loads nothing and reports "no ad"
// through onAdFailed, later on the main thread.
package com.android.jy;

import android.app.Activity;

public class NativeAd {

    private final NativeAdListener listener;

    public NativeAd(Activity activity, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(int count) {
        if (listener == null) return;
        NoAd.later(new Runnable() {
            @Override public void run() {
                listener.onAdFailed(NoAd.CODE, NoAd.MSG);
            }
        });
    }
}
