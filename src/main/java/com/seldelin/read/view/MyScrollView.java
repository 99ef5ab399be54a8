/*
 * Forwards ScrollView's scroll callback to a single listener: every vertical change is passed on
 * with whether it is at the top, then a top or bottom notice follows when an edge is reached.
 */
package com.seldelin.read.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports its scrolling: each position, and reaching the top or the bottom. */
public class MyScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrolledToTop();

		/** scrollY: the new scroll position; isTop: it is 0. */
		void onScrollChanged(int scrollY, boolean isTop);

		void onScrolledToBottom();
	}

	private OnScrollChangedListener listener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener == null) {
			return;
		}
		listener.onScrollChanged(t, t <= 0);
		if (t <= 0) {
			listener.onScrolledToTop();
		} else if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			listener.onScrolledToBottom();
		}
	}
}
