/*
 * Wraps a PopupWindow whose content and size come from the Builder, which defaults both sizes to
 * WRAP_CONTENT; each create() builds a new window.
 */
package com.seldelin.read.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window built in one chain: new Builder(context).setView(v).setSize(w, h).create()
 * .showAtLocation(parent, gravity, x, y). It takes the focus, and a touch outside or back closes it.
 */
public class CustomPopupWindow {

	private final PopupWindow popupWindow;

	private CustomPopupWindow(Builder builder) {
		popupWindow = new PopupWindow(builder.context);
		popupWindow.setContentView(builder.view);
		popupWindow.setWidth(builder.width);
		popupWindow.setHeight(builder.height);
		// Focusable lets the window take back presses; outside touchable lets touches beyond it
		// dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// On older Android versions a PopupWindow handles outside touches and back only when it
		// has a background, so a transparent one is set that keeps the content's own look.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Returns this so the call can end the builder chain and the result be kept for dismiss.
	 */
	public CustomPopupWindow showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
		return this;
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public static class Builder {
		private final Context context;
		private View view;
		private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public CustomPopupWindow create() {
			return new CustomPopupWindow(this);
		}
	}
}
