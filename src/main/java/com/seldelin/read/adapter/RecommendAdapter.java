/*
 * Shows recommended novels as tall cover cards, reusing convertView through a tagged holder.
 * setNovels copies the list. getView starts an image load for the cover, whose success callback
 * sets the card background, and then writes author, word count, category, summary and title.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;
import com.seldelin.read.R;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.service.BrightnessUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NovelModel> novels = new ArrayList<>();
	private c_2 imageOptions;
	/**
	 * Card height in dp. The constructor replaces the starting value of 20.
	 */
	private int coverHeight = 20;

	public RecommendAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		// Second entry of getScreenSize minus 120, later converted with dpToPx. For example, 800
		// gives a height of 680 dp.
		this.coverHeight = BrightnessUtil.getScreenSize(context)[1] - 50 - 70;
		this.imageOptions = new c_2.a().b(R.drawable.cover_default)
				.b(true).d(true).e(100).a();
	}

	/**
	 * Copies the entries into the adapter's own list without requesting a redraw.
	 */
	public void setNovels(List<NovelModel> novels) {
		this.novels.clear();
		this.novels.addAll(novels);
	}

	@Override
	public int getCount() {
		if (this.novels != null && this.novels.size() > 0) {
			return this.novels.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return this.novels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CoverViewHolder holder;
		if (convertView == null) {
			holder = new CoverViewHolder();
			convertView = this.inflater.inflate(R.layout.recom_view_cover, null);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.reco_view);
			// The height is set only when a view is inflated, so reused views keep it.
			RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					BrightnessUtil.dpToPx(this.coverHeight));
			holder.container.setLayoutParams(boxParams);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.ivRecommendCover);
			holder.shortText = (TextView) convertView
					.findViewById(R.id.tvRecommendShort);
			holder.infoText = (TextView) convertView.findViewById(R.id.tvinfo);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tvNovelName);
			convertView.setTag(holder);
		} else {
			holder = (CoverViewHolder) convertView.getTag();
		}

		NovelModel novel = this.novels.get(position);
		// The cover URL gets the same jpg quality query as the other adapters. Of the callbacks,
		// only the one given the loaded bitmap does any work.
		d_2.a().a(novel.cover + "?imageMogr2/format/jpg/quality/40",
				holder.cover,
				imageOptions, new com.nostra13.universalimageloader.core.d.a() {

					@Override
					public void b(String imageUri, View view) {
					}

					// Uses a blurred copy of the loaded cover as the card background.
					@Override
					public void a(String arg0, View arg1, Bitmap loadedImage) {
						Bitmap bl_img = net.qiujuer.genius.blur.a.a(
								loadedImage, 50, false);
						holder.container.setBackgroundDrawable(new BitmapDrawable(
								bl_img));
					}

					@Override
					public void a(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void a(String arg0, View arg1) {

					}
				});
		// "by" and the author, then spaces, word count, and the category name looked up in
		// StringCache by Sortid.
		holder.shortText.setText("by" + novel.author + "      "
				+ novel.wordCountStr + "\t|\t"
				+ StringCache.values.get(novel.Sortid));
		holder.infoText.setText(novel.info);
		holder.titleText.setText("—— " + novel.articlename);
		return convertView;
	}

	private class CoverViewHolder {

		private RelativeLayout container;
		private ImageView cover;
		private TextView shortText;
		private TextView infoText;
		private TextView titleText;
	}
}
