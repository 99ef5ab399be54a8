/*
 * Adapter for book categories. Each row shows a label from StringCache and an icon picked by the
 * category id. Tapping a row opens NovelCategoryDetailActivity with that row's SortModel. setData
 * keeps the caller's list as is.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.missu.base.listener.ViewClickListener;
import com.seldelin.read.R;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.activity.NovelCategoryDetailActivity;
import com.seldelin.read.model.SortModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<SortModel> sorts = new ArrayList<>();
	private LayoutInflater inflater;

	public CategoryAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows the caller's list itself, so refilling it in place shows after notifyDataSetChanged;
	 * it does not notify observers, callers must call notifyDataSetChanged.
	 */
	public void setData(List<SortModel> sorts) {
		this.sorts = sorts;
	}

	@Override
	public int getCount() {
		// setData(null) makes this return 0 rather than throw.
		if (this.sorts != null && this.sorts.size() > 0)
			return this.sorts.size();
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return this.sorts.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup){
		CategoryHolder holder = null;
		if(view == null){
			holder = new CategoryHolder();
			view =inflater.inflate(R.layout.cate_item,null);
			holder.layout = (LinearLayout) view.findViewById(R.id.cate_item_lay);
			holder.icon= (ImageView)view.findViewById(R.id.img_cate_item);
			holder.name = (TextView)view.findViewById(R.id.txt_cate_img);
			view.setTag(holder);
		}else{
			holder = (CategoryHolder) view.getTag();
		}
		String catId = sorts.get(i).sortId;
		// sortId must be a numeric string or parseInt throws; ids above 16 are clamped, so "23"
		// shows the label and icon of "16".
		if (Integer.parseInt(catId) > 16) catId = "16";
		holder.name.setText(StringCache.values.get(catId));

		// Looks for a drawable named cb_category_ plus the id, e.g. cb_category_5; getIdentifier
		// returns 0 when none exists.
		int iconId = context.getResources().getIdentifier("cb_category_" + catId, "drawable",
				context.getPackageName());
		// With no matching icon the row is returned with only its name set, and no click listener
		// is attached in this call.
		if (iconId == 0) return view;
		holder.icon.setBackgroundResource(iconId);
		holder.layout.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
				Intent intent = new Intent(context, NovelCategoryDetailActivity.class);
				// Passes the original SortModel, not the clamped id.
				intent.putExtra("sort", sorts.get(i));
				context.startActivity(intent);
			}
		});
		return view;
	}

	private class CategoryHolder {
		private LinearLayout layout;
		private TextView name;
		private ImageView icon;
	}
}
