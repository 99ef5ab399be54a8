/*
 * Stand-in for the base library's share manager (com.missu.base.share): shares go through QQ, so
 * a share's activity result is handed to TencentHelper.
 */
package com.missu.base.share;

import android.content.Intent;

import com.missu.base.tencent.TencentHelper;

public class ShareManager {

    public static void handleResult(Intent data) {
        TencentHelper.handleResult(data);
    }
}
