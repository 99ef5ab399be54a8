// Stand-in for the LeanCloud (AVOSCloud) SDK's initialiser: there is no cloud service here, so it
// starts nothing.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    /**
     * Empty in this stub, so it registers nothing; the real LeanCloud SDK's initialize sets up the
     * app id and key that its cloud services use.
     */
    public static void initialize(Context context, String appId, String appKey) {
    }
}
