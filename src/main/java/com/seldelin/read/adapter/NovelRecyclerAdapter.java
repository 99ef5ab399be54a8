package com.seldelin.read.adapter;

import android.content.Context;

import com.seldelin.read.R;
import com.seldelin.read.model.NovelModel;
import com.yuyh.a.a.a;
import com.yuyh.a.a.b;

import java.util.List;

public class NovelRecyclerAdapter extends a<NovelModel> {

	/**
	 * The layout ids go straight to the base class. Rows bind the name and a cover requested as a
	 * quality-40 JPEG, with the default cover as placeholder.
	 */
	public NovelRecyclerAdapter(Context context, List<NovelModel> list, int... layoutResIds) {
		super(context, list, layoutResIds);
	}

	@Override
	public void a(b holder, int position, NovelModel item) {
		holder.a(R.id.tvNovelName, item.articlename)
		.a(R.id.card_imgBookIcon, item.cover + "?imageMogr2/format/jpg/quality/40",R.drawable.cover_default);
	}
}
