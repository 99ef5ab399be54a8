/*
 * Stand-in for the base library's storage helper (com.missu.base): the app's own storage root,
 * on external storage when it is mounted, else in the app's files folder.
 */
package com.missu.base.manager.support;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static String getStoragePath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getPath();
    }
}
