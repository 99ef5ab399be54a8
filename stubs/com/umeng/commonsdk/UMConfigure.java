// Stand-in for the Umeng common SDK's initialiser: there is no analytics service here, so it
// starts nothing (MobclickAgent logs the reports).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
