/*
 * Stand-in for the base library's click listener (com.missu.base.listener): a second click on
 * the same view within half a second is dropped.
 */
package com.missu.base.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;
    private View lastView;
    private long lastTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (v == lastView && now - lastTime < MIN_INTERVAL) {
            return;
        }
        lastView = v;
        lastTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
