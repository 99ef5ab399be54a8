// Stand-in for the "jy" ad SDK's native ad listener.
package com.android.jy;

import android.view.View;

import java.util.List;

public interface NativeAdListener {
    void onAdClick(View view, NativeAdItem item);

    void onAdFailed(int code, String msg);

    void onAdShow(NativeAdItem item);

    void onNativeLoad(List<NativeAdItem> items);
}
