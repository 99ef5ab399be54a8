// Stand-in for the LeanCloud (AVOSCloud) SDK's initialiser, called as a(context, appId, appKey)
// (an obfuscated name, kept as the caller spells it): there is no cloud service here, it only
// keeps the settings.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    private static Context context;
    private static String appId;
    private static String appKey;

    public static void a(Context ctx, String id, String key) {
        context = ctx == null ? null : ctx.getApplicationContext();
        appId = id;
        appKey = key;
    }
}
