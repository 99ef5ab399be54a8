/*
 * Base view of the tab pages, holding the context each page was made with, plus helpers that
 * switch groups of views on or off.
 */
package com.seldelin.read.tabview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the tab pages: each subclass inflates getLayoutId() into itself in its constructor.
 */
public abstract class AbsRelativeLayout extends RelativeLayout {

    protected Context context;

    public AbsRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public abstract int getLayoutId();

    public void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(VISIBLE);
        }
    }

    public void hideViews(View... views) {
        for (View view : views) {
            // GONE also frees the space the view took in the layout, unlike INVISIBLE.
            view.setVisibility(GONE);
        }
    }
}
