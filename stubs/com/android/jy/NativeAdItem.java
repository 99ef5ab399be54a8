// Stand-in for the "jy" ad SDK's native ad (one loaded ad's texts, images and click area). The
// stand-in NativeAd never loads one.
package com.android.jy;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.List;

public interface NativeAdItem {
    String getTitle();

    String getDescription();

    int getInteractionType();

    JImage getIcon();

    List<JImage> getImageList();

    Bitmap getAdLogo();

    void registerViewForInteraction(ViewGroup container);
}
