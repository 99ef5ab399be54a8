/*
 * Adapter that shows novels as cards, each with a Glide-loaded cover and a title ellipsized at the
 * end. setData copies the models into the adapter's own list. getView binds the name and cover for
 * a position, reusing the holder kept in the view's tag.
 */
package com.seldelin.read.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldelin.read.R;
import com.seldelin.read.model.NovelModel;

import java.util.ArrayList;
import java.util.List;

public class NovelCardAdapter extends BaseAdapter {

	private Activity activity;
	private List<NovelModel> novels = new ArrayList<>();
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams layoutParams;

	public NovelCardAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.layoutParams.gravity = Gravity.CENTER;
	}

	public void setData(List<NovelModel> models) {
		this.novels.clear();
		this.novels.addAll(models);
	}

	@Override
	public int getCount() {
		if (this.novels != null && this.novels.size() > 0)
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
	public View getView(int position, View view, ViewGroup parent) {
		CardHolder holder = null;
		if (view == null) {
			// Inflated with a null parent, so the inflater applies no layout params from the XML
			// root.
			view = this.inflater.inflate(R.layout.card_info_item, null);
			holder = new CardHolder((ImageView) view.findViewById(R.id.card_imgBookIcon),
					(TextView) view.findViewById(R.id.tvNovelName));
			view.setTag(holder);
		} else {
			holder = (CardHolder) view.getTag();
		}
		holder.name.setText(this.novels.get(position).articlename);
		// Skips image loading once the activity is finishing; otherwise loads through the
		// activity's base context.
		if (!this.activity.isFinishing()) {
			// The cover URL gets an imageMogr2 query asking for JPEG at quality 40; cover_default
			// shows until the image arrives.
			Glide.with(this.activity.getBaseContext())
					.load(this.novels.get(position).cover + "?imageMogr2/format/jpg/quality/40")
					.placeholder(R.drawable.cover_default)
					.into(holder.cover);
		}
		holder.name.setEllipsize(TextUtils.TruncateAt.END);
		holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return view;
	}

	/**
	 * Holds one card's name and cover views so recycled views skip findViewById.
	 */
	class CardHolder {
		protected TextView name;
		protected ImageView cover;

		public CardHolder(ImageView cover, TextView name) {
			this.name = name;
			this.cover = cover;
		}
	}
}
