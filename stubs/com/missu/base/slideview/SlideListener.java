/*
 * Stand-in for the base library's tab listener (com.missu.base.slideview): told when another tab
 * is selected, when the current tab is tapped again, and how far a slide between tabs has gone.
 */
package com.missu.base.slideview;

public interface SlideListener {

    void onPageSelected(int position);

    /** The current tab tapped again; screens that do not care need not implement it. */
    default void onPageReselected(int position) {
    }

    void onSlide(float percent);
}
