/*
 * Binds a ranking list of NovelModel entries through EasyLVAdapter. Books show a TOP rank taken
 * from their list position and open NovelInfoActivity when tapped. Entries with articleid "-10000"
 * are drawn as ads and handed to the NativeAdItem that putAd stored for that position.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.jy.NativeAdItem;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.util.ImageUtils;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.activity.NovelInfoActivity;
import com.seldelin.read.model.NovelModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.HashMap;
import java.util.List;

public class RankingAdapter extends EasyLVAdapter<NovelModel> {

	/**
	 * Keyed by list position. An ad entry with no stored item gets no click handling.
	 */
	private HashMap<Integer, NativeAdItem> adItems = new HashMap<>();

	public RankingAdapter(Context context, List<NovelModel> data, int... layoutId) {
		super(context, data, layoutId);
	}

	/**
	 * Replaces any item already stored at that position.
	 */
	public void putAd(int position, NativeAdItem item) {
		if (this.adItems.containsKey(position)) {
			this.adItems.remove(position);
		}
		this.adItems.put(position, item);
	}

	@Override
	public void convert(EasyLVHolder viewHolder, final int position, final NovelModel novel) {
		View view = viewHolder.getConvertView(getLayoutId(position));
		if ("-10000".equals(novel.articleid)) {
			viewHolder.setText(R.id.tvNovelName, novel.articlename)
			        .setText(R.id.tv_info_arc, novel.info)
			        .setText(R.id.tvauthor, "广告")
			        .setText(R.id.tv_nov_num, "")
			        .setImageUrl(R.id.ivRecommendCover, novel.cover, R.drawable.cover_default);
			// Ads hide the rank text entirely instead of leaving its space.
			viewHolder.setVisible(R.id.hot_num, View.GONE);
			viewHolder.setVisible(R.id.imgAdLogo, View.VISIBLE);
			if (!TextUtils.isEmpty(novel.field2)) {
				viewHolder.setImageBitmap(R.id.imgAdLogo, ImageUtils.decodeBitmap(novel.field2));
			}
			// Drops the book click listener a reused row may still carry.
			view.setOnClickListener(null);
			if (adItems != null && adItems.get(position) != null) {
				adItems.get(position).registerViewForInteraction((ViewGroup) view);
			}
		} else {
			viewHolder.setText(R.id.tvNovelName, novel.articlename)
			        .setText(R.id.tv_info_arc, novel.info)
			        .setText(R.id.hot_num, "TOP" + (position + 1) + " ")
			        .setText(R.id.tvauthor, novel.author + "  著")
			        .setText(R.id.tv_nov_num, novel.wordCountStr + "\t|\t" + StringCache.values.get(novel.Sortid))
			        .setImageUrl(R.id.ivRecommendCover, novel.cover + "?imageMogr2/format/jpg/quality/40", R.drawable.cover_default);
			viewHolder.setVisible(R.id.imgAdLogo, View.GONE);
			// Only positions 0 to 19 show the rank. Later rows keep its space blank.
			if (position < 20) {
				viewHolder.setVisible(R.id.hot_num, View.VISIBLE);
			} else {
				viewHolder.setVisible(R.id.hot_num, View.INVISIBLE);
			}
			// The free badge is hidden for users with isexp set and for novels whose isvip is "1".
			if (LoginManager.getUser().isexp || "1".equals(novel.isvip)) {
				viewHolder.setVisible(R.id.free_jiaobiao, View.INVISIBLE);
			} else {
				viewHolder.setVisible(R.id.free_jiaobiao, View.VISIBLE);
			}
			view.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					Intent intent = new Intent(RankingAdapter.this.mContext, NovelInfoActivity.class);
					intent.putExtra("article", novel);
					RankingAdapter.this.mContext.startActivity(intent);
				}
			});
		}
	}
}
