/*
 * Stand-in for the base library's window helper (com.missu.base.util): the main window's set-up
 * and the reader's immersive full screen.
 */
package com.missu.base.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtil {

    /** The keyboard pans the window instead of pushing the bottom tab bar up. */
    public static void initWindow(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** Hides the status and navigation bars; a swipe from the edge shows them for a while. */
    public static void setImmersive(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
