// Stand-in for the "jy" ad SDK's banner ad: loadAd shows nothing and reports "no ad" through
// onAdFailed, later on the main thread.
package com.android.jy;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAd {

    private final BannerAdListener listener;

    public BannerAd(Activity activity, ViewGroup container, String posId, BannerAdListener listener) {
        this.listener = listener;
    }

    /** No ad is shown, so there is nothing to refresh. */
    public void setRefresh(int seconds) {
    }

    public void loadAd() {
        if (listener == null) return;
        NoAd.later(new Runnable() {
            @Override public void run() {
                listener.onAdFailed(NoAd.CODE, NoAd.MSG);
            }
        });
    }
}
