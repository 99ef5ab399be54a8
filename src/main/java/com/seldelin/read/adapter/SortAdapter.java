/*
 * Shows each category as a button labelled through StringCache. Tapping it opens
 * NovelCategoryDetailActivity with that SortModel as the "sort" extra.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.missu.base.listener.SingleClickListener;
import com.seldelin.read.R;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.activity.NovelCategoryDetailActivity;
import com.seldelin.read.model.SortModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class SortAdapter extends EasyLVAdapter<SortModel> {

	private Context context;

	public SortAdapter(Context context, List<SortModel> data, int... layoutId) {
		super(context, data, layoutId);
		this.context = context;
	}

	@Override
	public void convert(EasyLVHolder viewHolder, int position, final SortModel sort) {
		// sortId must parse as an integer. Any id above 16 takes the label stored for "16", e.g.
		// "20", while the SortModel sent on tap keeps its own id.
		String id = sort.sortId;
		if (Integer.parseInt(id) > 16)
			id = "16";
		viewHolder.setText(R.id.btn_sort_item, StringCache.values.get(id));
		viewHolder.setOnClickListener(R.id.btn_sort_item, new SingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				Intent intent = new Intent(context, NovelCategoryDetailActivity.class);
				intent.putExtra("sort", sort);
				context.startActivity(intent);
			}
		});
	}
}
