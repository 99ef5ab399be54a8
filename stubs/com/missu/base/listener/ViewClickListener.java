/*
 * Stand-in for the base library's view click listener (com.missu.base.listener): a
 * SingleClickListener whose callback is named onViewClick.
 */
package com.missu.base.listener;

import android.view.View;

public abstract class ViewClickListener extends SingleClickListener {

    @Override
    public final void onSingleClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View view);
}
