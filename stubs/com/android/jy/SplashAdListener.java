// Stand-in for the "jy" ad SDK's splash ad listener.
package com.android.jy;

public interface SplashAdListener {
    void onAdClick();

    void onAdDismissed();

    void onAdFailed(int code, String msg);

    void onAdShow();
}
