/*
 * Adds a coloured strip, the height of the system status bar, to an activity's window.
 */
package com.seldelin.read.service;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** View helpers of the screens. */
public class ViewUtil {

	/**
	 * Puts a view of the given colour behind the status bar (at the top of the window's decor) and
	 * returns it.
	 */
	public static View createStatusView(Activity activity, int color) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The height comes from the platform dimension; when that dimension cannot be found, the
		// strip is 0 pixels tall.
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		View statusView = new View(activity);
		statusView.setBackgroundColor(color);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The strip is added last to the decor, so it draws over the content beneath it at the
		// top.
		decor.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		return statusView;
	}
}
