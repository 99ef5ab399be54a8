/*
 * Stand-in for the base library's network helper (com.missu.base.util): whether the device has a
 * connected network.
 */
package com.missu.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seldelin.read.RhythmApp;

public class NetworkUtil {

    public static boolean isConnected() {
        if (RhythmApp.instance == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) RhythmApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
