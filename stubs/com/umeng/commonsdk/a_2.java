// Stand-in for the Umeng common SDK's initialiser (an obfuscated name, kept as the caller spells
// it): it records the settings given and starts no analytics service.
package com.umeng.commonsdk;

import android.content.Context;

public class a_2 {

    private static Context context;
    private static int deviceType;
    private static String pushSecret;

    public static void a(Context ctx, int type, String secret) {
        context = ctx == null ? null : ctx.getApplicationContext();
        deviceType = type;
        pushSecret = secret;
    }
}
