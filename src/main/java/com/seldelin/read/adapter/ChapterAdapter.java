/*
 * Adapter for a chapter list. Each row shows the chapter name on one line. For lists built with
 * selectType "1", it also marks paid chapters after the first 25 rows with a VIP icon. setData
 * copies the given list into the adapter's own.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelin.read.R;
import com.seldelin.read.model.ChapterModel;

import java.util.ArrayList;
import java.util.List;

public class ChapterAdapter extends BaseAdapter {

	private Context context;
	private List<ChapterModel> chapters = new ArrayList<>();
	private LayoutInflater inflater;
	private int selectedType = -1;

	public ChapterAdapter(Context context, String selectType) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// Any other value, null included, leaves selectedType at -1, so no VIP icon ever shows.
		if ("1".equals(selectType))
			this.selectedType = 1;
		else
			this.selectedType = -1;
	}

	public void setData(List<ChapterModel> chapters) {
		this.chapters.clear();
		this.chapters.addAll(chapters);
	}

	@Override
	public int getCount() {
		if (this.chapters != null && this.chapters.size() > 0)
			return this.chapters.size();
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return this.chapters.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ChapterHolder holder = null;
		if (view == null) {
			holder = new ChapterHolder();
			view = this.inflater.inflate(R.layout.view_chap_list_item, null);
			holder.title = (TextView) view.findViewById(R.id.list_chapter);
			holder.vipIcon = (ImageView) view.findViewById(R.id.img_isVip);
			view.setTag(holder);
		} else {
			holder = (ChapterHolder) view.getTag();
		}
		ChapterModel chapter = this.chapters.get(i);
		holder.title.setMaxLines(1);
		holder.title.setText(chapter.chapterName);

		// i > 24 starts the icon at the 26th row (index 25); a saleprice of exactly "0" never
		// shows it, while a null saleprice does.
		if(selectedType == 1 && !"0".equals(chapter.saleprice) && i > 24) {
			holder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space so titles stay aligned, and resets rows recycled
			// from an icon position.
			holder.vipIcon.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	private class ChapterHolder {
		TextView title;
		ImageView vipIcon;
	}
}
