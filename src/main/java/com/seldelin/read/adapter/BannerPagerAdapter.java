/*
 * Pages banner images: setBanners copies a list into an internal list, and each page inflates an
 * item layout and loads that banner's image URL with Glide. Each page object is the inflated view
 * itself, added to the container on creation and removed on destroy.
 */
package com.seldelin.read.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seldelin.read.R;
import com.seldelin.read.model.BannerModel;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter{

	List<BannerModel> banners = new ArrayList<BannerModel>();
	private LayoutInflater inflater;
	Context context;
	public BannerPagerAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Copies elements rather than keeping the caller's list; callers must call
	 * notifyDataSetChanged afterwards for the pager to see the change.
	 */
	public void setBanners(List<BannerModel> banners) {
		this.banners.clear();
		this.banners.addAll(banners);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		if(null != banners)
			return banners.size();
		else
			return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = inflater.inflate(R.layout.banner_view_item, container, false);
		ImageView ban_img = (ImageView)v.findViewById(R.id.ban_img_city);
		// The load is skipped when the context is not an Activity or the Activity is finishing, so
		// the page stays without an image; a fixed processing query is appended to the URL.
		if (context instanceof Activity && !((Activity) context).isFinishing())
			Glide.with(context)
					.load(banners.get(position).imgUrl+ "?imageMogr2/format/jpg/quality/40")
					.into(ban_img);
		container.addView(v);
		return v;

	}



	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	
}
