// Stand-in for the "jy" ad SDK's banner ad: loadAd shows nothing and reports "no ad" through
// onAdFailed, later on the main thread. The refresh interval is kept but nothing reloads.
package com.android.jy;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAd {

    private final BannerAdListener listener;
    private int refreshSeconds;

    public BannerAd(Activity activity, ViewGroup container, String posId, BannerAdListener listener) {
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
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
