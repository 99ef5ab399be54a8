// Stand-in for the Umeng common SDK's initialiser (an obfuscated name, kept as the caller spells
// it): there is no analytics service here, so it starts nothing (MobclickAgent logs the reports).
package com.umeng.commonsdk;

import android.content.Context;

public class a_2 {

    public static void a(Context context, int deviceType, String pushSecret) {
    }
}
