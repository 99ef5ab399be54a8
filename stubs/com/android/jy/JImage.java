// Stand-in for the "jy" ad SDK's ad image (an image URL with its size).
package com.android.jy;

import android.text.TextUtils;

public class JImage {

    private final String url;
    private final int width;
    private final int height;

    public JImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url) && width > 0 && height > 0;
    }
}
