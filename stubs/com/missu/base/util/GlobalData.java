/*
 * Stand-in for the base library's global values (com.missu.base.util): the folders of downloaded
 * chapters and the screen size, set by init at the application's start.
 */
package com.missu.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class GlobalData {
    /** Downloaded chapters: contentPath + articleId + "/" + index + ".txt". Ends with "/". */
    public static String contentPath = "";
    /** The app's storage root. Ends with "/". */
    public static String rootPath = "";
    public static int screenWidth;
    public static int screenHeight;

    /** Takes the folders from AppConfig (set them first) and the screen size from the context. */
    public static void init(Context context) {
        rootPath = AppConfig.cachePath + "/";
        contentPath = AppConfig.bookPath;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
