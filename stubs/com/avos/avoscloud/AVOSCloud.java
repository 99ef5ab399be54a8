// Stand-in for the LeanCloud (AVOSCloud) SDK's initialiser, called as a(context, appId, appKey)
// (an obfuscated name, kept as the caller spells it): there is no cloud service here, so it
// starts nothing.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    public static void a(Context context, String appId, String appKey) {
    }
}
