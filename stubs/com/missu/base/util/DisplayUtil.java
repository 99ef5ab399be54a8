/*
 * Stand-in for the base library's display helper (com.missu.base.util): the one dp-to-pixel
 * conversion, by the screen density.
 */
package com.missu.base.util;

import android.content.res.Resources;

public class DisplayUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
