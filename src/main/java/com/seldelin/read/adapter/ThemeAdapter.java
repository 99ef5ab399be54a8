/*
 * Shows reading themes as background swatches with a mark on the selected index. setSelected moves
 * the mark and redraws the list.
 */
package com.seldelin.read.adapter;

import android.content.Context;

import com.missu.base.manager.ThemeManager;
import com.missu.base.manager.support.ReadTheme;
import com.seldelin.read.R;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class ThemeAdapter extends EasyLVAdapter<ReadTheme> {

	private int selected = 0;

	public ThemeAdapter(Context context, List<ReadTheme> data, int position) {
		super(context, data, R.layout.item_read_theme);
		this.selected = position;
	}

	public void setSelected(int position) {
		this.selected = position;
		this.notifyDataSetChanged();
	}

	@Override
	public void convert(EasyLVHolder viewHolder, int position, ReadTheme theme) {
		// A null theme leaves the row as it was; otherwise only the row at the selected index
		// shows ivSelected.
		if (theme != null) {
			ThemeManager.applyBackground(theme.background, viewHolder.getView(R.id.ivThemeBg));
			viewHolder.setVisible(R.id.ivSelected, this.selected == position);
		}
	}
}
