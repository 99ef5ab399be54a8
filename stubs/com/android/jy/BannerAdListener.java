// Stand-in for the "jy" ad SDK's banner ad listener.
package com.android.jy;

public interface BannerAdListener {
    void onAdDismissed();

    void onAdClick();

    void onAdShow();

    void onAdFailed(int code, String msg);
}
