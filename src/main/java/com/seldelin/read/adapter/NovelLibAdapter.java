/*
 * Bookshelf adapter that draws each saved novel either as a card or as a list row, chosen once by
 * cardMode. Both forms load the cover with Glide and show a checkbox image from selectedMap. The
 * card's status is read or unread. The list row's status is a formatted time with a read or added
 * suffix. setData replaces the novels and adopts the caller's selection map itself.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldelin.read.R;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.service.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *    书架书籍Adapter
 *
 */
public class NovelLibAdapter extends BaseAdapter {

	private Context context;
	private List<NovLibModel> novels = new ArrayList<>();
	private Map<Integer, Boolean> selectedMap = new HashMap<>();
	private LayoutInflater inflater;
	/**
	 * Unboxed in getView, so it must not be null.
	 */
	private Boolean cardMode;

	public NovelLibAdapter(Context context,Boolean cardMode) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.cardMode = cardMode;
	}

	public void setData(List<NovLibModel> models,Map<Integer,Boolean> map) {
		this.novels.clear();
		// The caller's map object is kept, so toggling its entries and then notifying the adapter
		// changes the checkboxes.
		this.selectedMap = map;
		this.novels.addAll(models);
	}

	@Override
	public int getCount() {
		if (this.novels != null)
			return this.novels.size();
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return this.novels.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// Both branches use the same holder type with different layouts; cardMode is set only in
		// the constructor, so a recycled view always matches the current branch.
		if (cardMode) {
			NovLibHolder holder = null;
			if (view == null) {
				holder = new NovLibHolder();
				view = this.inflater.inflate(R.layout.view_novel_card_item, null);
				holder.name = (TextView) view.findViewById(R.id.tvNovelName);
				holder.status = (TextView) view.findViewById(R.id.ivUnReadDot);
				holder.cover = (ImageView) view.findViewById(R.id.card_imgBookIcon);
				holder.checkBox = (ImageView) view.findViewById(R.id.selectImg);
				view.setTag(holder);
			} else {
				holder = (NovLibHolder) view.getTag();
			}
			NovLibModel model = this.novels.get(i);
			holder.checkBox.setVisibility(View.VISIBLE);
			Glide.with(this.context).load(model.cover + "?imageMogr2/format/jpg/quality/40")
					.placeholder(R.drawable.cover_default)
					.into(holder.cover);
			// selectedMap needs an entry for every position: get(i) is unboxed, so a missing key
			// throws.
			if (selectedMap.get(i))
				holder.checkBox.setImageResource(R.drawable.ic_select_true);
			else {
				holder.checkBox.setImageResource(R.drawable.ic_select_false);
			}
			holder.name.setText(model.articleName);
			// Only whether lastReadChapterId is set matters here, not its value.
			if (model.lastReadChapterId != null) {
				holder.status.setText("已读");
			} else {
				holder.status.setText("未读");
			}
		} else {
			NovLibHolder holder = null;
			if (view == null) {
				holder = new NovLibHolder();
				view = this.inflater.inflate(R.layout.view_novel_list_item, null);
				holder.name = (TextView) view.findViewById(R.id.tvNovelName);
				holder.status = (TextView) view.findViewById(R.id.tvRecommendShort);
				holder.cover = (ImageView) view.findViewById(R.id.ivRecommendCover);
				holder.checkBox = (ImageView) view.findViewById(R.id.ckSelect);
				view.setTag(holder);
			} else {
				holder = (NovLibHolder) view.getTag();
			}
			NovLibModel model = this.novels.get(i);
			holder.checkBox.setVisibility(View.VISIBLE);
			Glide.with(this.context).load(model.cover + "?imageMogr2/format/jpg/quality/40")
					.placeholder(R.drawable.cover_default)
					.into(holder.cover);
			if (selectedMap.get(i))
				holder.checkBox.setImageResource(R.drawable.ic_select_true);
			else {
				holder.checkBox.setImageResource(R.drawable.ic_select_false);
			}
			holder.name.setText(model.articleName);
			if (model.lastReadChapterId != null) {
				// lastTime is turned into a string for TimeFormatter; the suffix tells whether
				// that time was the last read or when the book was added.
				holder.status.setText(TimeFormatter.format("" + model.lastTime) + "阅读");
			} else {
				holder.status.setText(TimeFormatter.format("" + model.lastTime) + "添加");
			}
			// Looked up on each call and hidden, since the status line already carries the time.
			TextView time = (TextView) view.findViewById(R.id.tvTime);
			time.setVisibility(View.GONE);
		}
		return view;
	}

	private class NovLibHolder {
		private TextView name;
		private TextView status;
		private ImageView cover;
		private ImageView checkBox;
	}
}
