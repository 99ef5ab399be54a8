/*
 * Pages recommended novels, each page showing the cover, title, a byline with word count and
 * category, and an intro text. setNovels copies a list in; instantiateItem inflates a fresh page
 * per position, fills its text views and loads the cover through Universal Image Loader. Once the
 * bitmap arrives, a blurred copy becomes the page background. Pages are their root views, added to
 * and removed from the container directly.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.seldelin.read.R;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.service.BrightnessUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendPagerAdapter extends PagerAdapter {

	Context context;
	List<NovelModel> novels = new ArrayList<NovelModel>();
	private int coverHeight;
	private int coverWidth;
	private DisplayImageOptions coverOptions;
	private LayoutInflater inflater;

	public RecommendPagerAdapter(Context context) {
		this.context = context;
		coverHeight =  BrightnessUtil.getScreenSize(context)[1] - 70;
		coverWidth =  BrightnessUtil.getScreenSize(context)[0] - 100;

		this.inflater = LayoutInflater.from(context);
		coverOptions = new DisplayImageOptions.Builder().b(R.drawable.cover_default)
				.b(true).d(true).e(100).build();
	}

	/**
	 * Copies elements into the existing list; callers must notify the pager afterwards.
	 */
	public void setNovels(List<NovelModel> novels) {
		this.novels.clear();
		this.novels.addAll(novels);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		if(null != novels)
			return novels.size();
		else
			return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new holder per page, final so the asynchronous load callback can still reach this
		// page's layout after the method returns.
		final CoverHolder holder = new CoverHolder();

		// Inflated with a null root, so the layout's own root layout parameters are not applied;
		// the view is attached by addView below.
		View v = inflater.inflate(R.layout.recom_view_cover, null);
		holder.coverLayout = (RelativeLayout)v.findViewById(R.id.reco_view);
		holder.coverImage = (ImageView) v.findViewById(R.id.ivRecommendCover);
		holder.infoLine = (TextView) v.findViewById(R.id.tvRecommendShort);
		holder.introText = (TextView) v.findViewById(R.id.tvinfo);
		holder.titleText = (TextView) v.findViewById(R.id.tvNovelName);
		v.setTag(holder);

		NovelModel n = novels.get(position);
		String coverImage = n.cover + "?imageMogr2/format/jpg/quality/40";


		// Only onLoadingComplete does work; on failure nothing changes, so the page keeps the
		// background its layout defines.
		ImageLoader.getInstance().displayImage(coverImage, holder.coverImage, coverOptions, new ImageLoadingListener() {
			@Override
			public void a(String imageUri, View view) {

			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Blurred cover as the page background
				Bitmap blurBitmap = net.qiujuer.genius.blur.a.a(loadedImage, 50, false);
				BitmapDrawable ThumbDrawable = new BitmapDrawable(blurBitmap);
				holder.coverLayout.setBackgroundDrawable(ThumbDrawable);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}
			@Override
			public void b(String imageUri, View view) {

			}
		});

		// The byline joins author, word-count text and the category name looked up in
		// StringCache.values by the novel's Sortid.
		holder.infoLine.setText("by"	+ n.author + "      "
				+ n.wordCountStr + "\t|\t" + StringCache.values.get(n.Sortid));

		holder.introText.setText(n.info);
		holder.titleText.setText("—— "+n.articlename);
		container.addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View v, Object object) {
		return v == object;
	}

	/**
	 * Holds the page's views for the image callback; the same holder is also stored as the page
	 * view's tag.
	 */
	private class CoverHolder{
		private RelativeLayout coverLayout;
		private ImageView coverImage;
		private TextView infoLine;
		private TextView introText;
		private TextView titleText;
	}

}
