// Stand-in for the "jy" ad SDK's rewarded video: loadAd plays nothing and reports "no ad"
// through onError, later on the main thread; no reward is ever verified.
package com.android.jy;

import android.app.Activity;

public class RewardVideoAd {

    private final RewardAdInteractionListener listener;

    public RewardVideoAd(Activity activity, String posId, RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener == null) return;
        NoAd.later(new Runnable() {
            @Override public void run() {
                listener.onError(NoAd.CODE, NoAd.MSG);
            }
        });
    }
}
