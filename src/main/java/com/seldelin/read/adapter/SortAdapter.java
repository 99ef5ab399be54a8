package com.seldelin.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.missu.base.listener.SingleClickListener;
import com.seldelin.read.R;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.activity.NovelCategoryDetailActivity;
import com.seldelin.read.model.SortModel;
import com.yuyh.a.a.a;
import com.yuyh.a.a.b;

import java.util.List;

public class SortAdapter extends a<SortModel> {

	private Context context;

	public SortAdapter(Context context, List<SortModel> data, int... layoutId) {
		super(context, data, layoutId);
		this.context = context;
	}

	@Override
	public void a(b viewHolder, int position, final SortModel sort) {
		String id = sort.sortId;
		// Sort ids above 16 share the label stored under "16". sortId must be numeric, or parseInt
		// throws.
		if (Integer.parseInt(id) > 16)
			id = "16";
		viewHolder.a(R.id.btn_sort_item, StringCache.values.get(id));
		viewHolder.a(R.id.btn_sort_item, new SingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				Intent intent = new Intent(context, NovelCategoryDetailActivity.class);
				// The click passes the unclamped SortModel, so the detail screen gets the real
				// sortId.
				intent.putExtra("sort", sort);
				context.startActivity(intent);
			}
		});
	}
}
