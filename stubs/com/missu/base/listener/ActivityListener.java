/*
 * Stand-in for the base library's activity listener (com.missu.base): what an activity reports
 * back to the application once it is ready.
 */
package com.missu.base.listener;

import android.app.Activity;

public interface ActivityListener {
    void onActivityReady(Activity activity);
}
