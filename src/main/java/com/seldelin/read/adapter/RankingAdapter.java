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
import com.yuyh.a.a.a;
import com.yuyh.a.a.b;

import java.util.HashMap;
import java.util.List;

/**
 * Ranking list. Ad rows use articleid "-10000" and take a NativeAdItem stored per position, as in
 * NovelAdAdapter.
 */
public class RankingAdapter extends a<NovelModel> {

	private HashMap<Integer, NativeAdItem> adItems = new HashMap<>();

	public RankingAdapter(Context context, List<NovelModel> data, int... layoutId) {
		super(context, data, layoutId);
	}

	public void putAd(int position, NativeAdItem item) {
		if (this.adItems.containsKey(position)) {
			this.adItems.remove(position);
		}
		this.adItems.put(position, item);
	}

	@Override
	public void a(b viewHolder, final int position, final NovelModel novel) {
		View view = viewHolder.a(b(position));
		if ("-10000".equals(novel.articleid)) {
			viewHolder.a(R.id.tvNovelName, novel.articlename)
			        .a(R.id.tv_info_arc, novel.info)
			        .a(R.id.tvauthor, "广告")
			        .a(R.id.tv_nov_num, "")
			        .a(R.id.ivRecommendCover, novel.cover, R.drawable.cover_default);
			// Ad rows hide the rank but still use up a position. Example: with an ad at position
			// 2, the book at position 3 shows "TOP4".
			viewHolder.b(R.id.hot_num, View.GONE);
			viewHolder.b(R.id.imgAdLogo, View.VISIBLE);
			if (!TextUtils.isEmpty(novel.field2)) {
				viewHolder.a(R.id.imgAdLogo, ImageUtils.decodeBitmap(novel.field2));
			}
			// A recycled view may still carry a book's click listener, so it is cleared before the
			// ad item registers the view.
			view.setOnClickListener(null);
			if (adItems != null && adItems.get(position) != null) {
				adItems.get(position).registerViewForInteraction((ViewGroup) view);
			}
		} else {
			viewHolder.a(R.id.tvNovelName, novel.articlename)
			        .a(R.id.tv_info_arc, novel.info)
			        .a(R.id.hot_num, "TOP" + (position + 1) + " ")
			        .a(R.id.tvauthor, novel.author + "  著")
			        .a(R.id.tv_nov_num, novel.wordCountStr + "\t|\t" + StringCache.values.get(novel.Sortid))
			        .a(R.id.ivRecommendCover, novel.cover + "?imageMogr2/format/jpg/quality/40", R.drawable.cover_default);
			viewHolder.b(R.id.imgAdLogo, View.GONE);
			// Only the first 20 positions show a rank. INVISIBLE keeps the space so titles stay
			// aligned.
			if (position < 20) {
				viewHolder.b(R.id.hot_num, View.VISIBLE);
			} else {
				viewHolder.b(R.id.hot_num, View.INVISIBLE);
			}
			if (LoginManager.getUser().isexp || "1".equals(novel.isvip)) {
				viewHolder.b(R.id.free_jiaobiao, View.INVISIBLE);
			} else {
				viewHolder.b(R.id.free_jiaobiao, View.VISIBLE);
			}
			view.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					Intent intent = new Intent(RankingAdapter.this.a_4, NovelInfoActivity.class);
					intent.putExtra("article", novel);
					RankingAdapter.this.a_4.startActivity(intent);
				}
			});
		}
	}
}
