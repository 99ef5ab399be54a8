/*
 * Stand-in for the base library's QQ helper (com.missu.base.tencent). The QQ SDK is not in this
 * build, so no QQ share or sign-in is ever started and no result (request 10103/10104) is
 * awaited: a result handed in is only logged.
 */
package com.missu.base.tencent;

import android.content.Intent;
import android.util.Log;

public class TencentHelper {

    public static void handleResult(Intent data) {
        Log.i("TencentHelper", "QQ result without a pending request: " + data);
    }
}
