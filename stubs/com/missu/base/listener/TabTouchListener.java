/*
 * Stand-in for the base library's tab touch listener (com.missu.base.listener): tells a single
 * tap on a tab from a double tap. The touch is not consumed, so the view's click still fires.
 */
package com.missu.base.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TabTouchListener implements View.OnTouchListener {

    public interface TouchCallback {
        void onDoubleTap();

        void onSingleTap();
    }

    private final TouchCallback callback;
    private GestureDetector detector;

    public TabTouchListener(TouchCallback callback, int index) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector == null) {
            detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    callback.onSingleTap();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    callback.onDoubleTap();
                    return true;
                }
            });
        }
        detector.onTouchEvent(event);
        return false;
    }
}
