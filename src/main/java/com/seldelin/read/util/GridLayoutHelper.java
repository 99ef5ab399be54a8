/*
 * Computes a GridView's full height from item count, columns, one measured cell, spacing and
 * padding.
 */
package com.seldelin.read.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.missu.base.util.DisplayUtil;

/** Sizes a GridView inside a scrolling page so that all its rows show, none scrolled. */
public class GridLayoutHelper {

	/**
	 * Sets the grid's height to its rows' (the first cell measured gives a row's height;
	 * rowHeightDp when it cannot be measured).
	 */
	public void adjustHeight(GridView grid, int rowHeightDp) {
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(grid.getNumColumns(), 1);
		// Rounds up: 7 items in 3 columns give (7+2)/3 = 3 rows; 0 items give 0.
		int rows = (adapter.getCount() + columns - 1) / columns;
		int rowHeight = 0;
		if (rows > 0) {
			try {
				View cell = adapter.getView(0, null, grid);
				int width = grid.getColumnWidth();
				// The cell is measured at the column width when known; otherwise both specs are 0,
				// i.e. unspecified.
				cell.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : 0, 0);
				rowHeight = cell.getMeasuredHeight();
			} catch (RuntimeException e) {
				rowHeight = 0;
			}
			if (rowHeight <= 0) {
				rowHeight = DisplayUtil.dpToPx(rowHeightDp);
			}
		}
		ViewGroup.LayoutParams params = grid.getLayoutParams();
		if (params == null) {
			return;
		}
		// E.g. 3 rows of 100px with 10px spacing and 8px padding each side: 300 + 20 + 16 = 336;
		// an empty grid gets only its padding.
		params.height = rows * rowHeight + Math.max(rows - 1, 0) * grid.getVerticalSpacing()
				+ grid.getPaddingTop() + grid.getPaddingBottom();
		grid.setLayoutParams(params);
	}
}
