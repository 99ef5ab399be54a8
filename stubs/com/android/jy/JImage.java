// Stand-in for the "jy" ad SDK's ad image (an image URL with its size). The stand-in NativeAd
// never loads an ad, so there is none.
package com.android.jy;

public interface JImage {
    String getUrl();

    /** Whether it has a URL and a size. */
    boolean isValid();
}
