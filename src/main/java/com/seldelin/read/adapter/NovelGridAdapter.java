/*
 * Binds each novel to a grid cell with name, summary, author and cover image, plus a corner badge
 * that shows only when the novel is not VIP and the logged-in user's isexp flag is false.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.view.View;

import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.model.NovelModel;

import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovelGridAdapter extends EasyLVAdapter<NovelModel> {

	public NovelGridAdapter(Context context, List<NovelModel> mDatas,
			int... itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(EasyLVHolder helper, int position, NovelModel model) {
		helper.setText(R.id.tvNovelName,model.articlename)
		.setText(R.id.tvRecommendShort, model.info)
		.setText(R.id.tvTime,model.author)
		.setImageUrl(R.id.ivRecommendCover, model.cover+"?imageMogr2/format/jpg/quality/40", R.drawable.cover_default);
		// The badge is hidden if either isexp is true or isvip equals "1"; otherwise it is
		// visible.
		helper.setVisible(R.id.free_jiaobiao, LoginManager.getUser().isexp||"1".equals(model.isvip) ? View.INVISIBLE : View.VISIBLE);
	}
}
