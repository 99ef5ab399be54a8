/*
 * Binds NovelModel entries to list rows through EasyLVAdapter, showing name, summary, author, word
 * count with category name, and cover. It adds an end badge switched by setListMode and a free
 * badge that depends on the user and the novel.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.view.View;

import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.model.NovelModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovelAdapter extends EasyLVAdapter<NovelModel> {

	private Boolean showEndBadge = false;

	public NovelAdapter(Context context, List<NovelModel> data, int... layoutId) {
		super(context, data, layoutId);
	}

	/**
	 * Affects only rows bound afterwards, because it does not call notifyDataSetChanged.
	 */
	public void setListMode(boolean showEndBadge) {
		this.showEndBadge = showEndBadge;
	}

	@Override
	public void convert(EasyLVHolder viewHolder, int position, final NovelModel novel) {
		viewHolder.setText(R.id.tvNovelName, novel.articlename)
		        .setText(R.id.tv_info_arc, novel.info)
		        .setText(R.id.tvauthor, novel.author + "  著")
		        .setText(R.id.tv_nov_num, novel.wordCountStr + "\t|\t" + StringCache.values.get(novel.Sortid))
		        .setImageUrl(R.id.ivRecommendCover, novel.cover + "?imageMogr2/format/jpg/quality/40", R.drawable.cover_default);
		if (showEndBadge) {
			viewHolder.setVisible(R.id.img_is_end, View.VISIBLE);
			// fullflag "0" keeps the badge's space but hides it. Any other value shows jiaobiao,
			// and a null fullflag would throw.
			if (novel.fullflag.equals("0")) {
				viewHolder.setVisible(R.id.img_is_end, View.INVISIBLE);
			} else {
				viewHolder.setImageResource(R.id.img_is_end, R.drawable.jiaobiao);
			}
		} else {
			viewHolder.setVisible(R.id.img_is_end, View.GONE);
		}
		// Hidden for users with isexp set and for novels whose isvip is "1".
		if (LoginManager.getUser().isexp || "1".equals(novel.isvip)) {
			viewHolder.setVisible(R.id.free_jiaobiao, View.INVISIBLE);
		} else {
			viewHolder.setVisible(R.id.free_jiaobiao, View.VISIBLE);
		}
	}
}
