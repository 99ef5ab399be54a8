package com.seldelin.read.adapter;

import android.content.Context;
import android.view.View;

import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.model.NovelModel;

import java.util.List;

public class NovelGridAdapter extends com.yuyh.a.a.a<NovelModel> {

	public NovelGridAdapter(Context context, List<NovelModel> mDatas,
			int... itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void a(com.yuyh.a.a.b helper, int position, NovelModel model) {
		helper.a(R.id.tvNovelName,model.articlename)
		.a(R.id.tvRecommendShort, model.info)
		.a(R.id.tvTime,model.author)
		.a(R.id.ivRecommendCover, model.cover+"?imageMogr2/format/jpg/quality/40", R.drawable.cover_default);
		// The free badge is hidden for users whose isexp is set and for books whose isvip is "1".
		// Everyone else sees it.
		helper.b(R.id.free_jiaobiao, LoginManager.getUser().isexp||"1".equals(model.isvip) ? View.INVISIBLE : View.VISIBLE);
	}
}
