/*
 * Binds NovelModel entries to list rows through EasyLVAdapter. Entries with articleid "-10000" are
 * drawn as ads from their own fields and handed to a NativeAdItem stored by position. Real novels
 * open NovelInfoActivity when tapped. putAd and clearAds fill and empty that position map, whose
 * keys must match indices in the data list.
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

public class NovelAdAdapter extends EasyLVAdapter<NovelModel> {

	/**
	 * Keyed by list position. An ad entry with no item at its position is drawn but gets no click
	 * handling.
	 */
	private HashMap<Integer, NativeAdItem> adItems = new HashMap<>();
	private Boolean showEndBadge = false;

	public NovelAdAdapter(Context context, List<NovelModel> data, int... layoutId) {
		super(context, data, layoutId);
	}

	public void clearAds() {
		if (this.adItems != null && this.adItems.size() > 0) {
			this.adItems.clear();
		}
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
			viewHolder.setVisible(R.id.imgAdLogo, View.VISIBLE);
			if (!TextUtils.isEmpty(novel.field2)) {
				viewHolder.setImageBitmap(R.id.imgAdLogo, ImageUtils.decodeBitmap(novel.field2));
			}
			// Drops the novel click listener a reused row may still carry before the ad item takes
			// the view.
			view.setOnClickListener(null);
			if (adItems != null && adItems.get(position) != null) {
				adItems.get(position).registerViewForInteraction((ViewGroup) view);
			}
		} else {
			// The cover URL gets the same jpg quality query as the other adapters, and the
			// category name comes from StringCache by Sortid.
			viewHolder.setText(R.id.tvNovelName, novel.articlename)
			        .setText(R.id.tv_info_arc, novel.info)
			        .setText(R.id.tvauthor, novel.author + "  著")
			        .setText(R.id.tv_nov_num, novel.wordCountStr + "\t|\t" + StringCache.values.get(novel.Sortid))
			        .setImageUrl(R.id.ivRecommendCover, novel.cover + "?imageMogr2/format/jpg/quality/40", R.drawable.cover_default);
			viewHolder.setVisible(R.id.imgAdLogo, View.GONE);
			if (this.showEndBadge) {
				viewHolder.setVisible(R.id.img_is_end, View.VISIBLE);
				// fullflag "0" hides the badge but keeps its space; any other value shows the
				// jiaobiao drawable. fullflag must not be null here.
				if (novel.fullflag.equals("0")) {
					viewHolder.setVisible(R.id.img_is_end, View.INVISIBLE);
				} else {
					viewHolder.setImageResource(R.id.img_is_end, R.drawable.jiaobiao);
				}
			} else {
				viewHolder.setVisible(R.id.img_is_end, View.GONE);
			}
			// The free badge is hidden when the user has isexp set or the novel's isvip is "1",
			// and shown otherwise.
			if (LoginManager.getUser().isexp || "1".equals(novel.isvip)) {
				viewHolder.setVisible(R.id.free_jiaobiao, View.INVISIBLE);
			} else {
				viewHolder.setVisible(R.id.free_jiaobiao, View.VISIBLE);
			}
			// The whole NovelModel goes in the "article" extra for NovelInfoActivity.
			view.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					Intent intent = new Intent(NovelAdAdapter.this.mContext, NovelInfoActivity.class);
					intent.putExtra("article", novel);
					NovelAdAdapter.this.mContext.startActivity(intent);
				}
			});
		}
	}
}
