/*
 * EasyLVAdapter over novels that binds each item's name and its cover URL, with a JPEG quality-40
 * image query appended and cover_default as placeholder, using whatever layouts the caller passes.
 */
package com.seldelin.read.adapter;

import android.content.Context;

import com.seldelin.read.R;
import com.seldelin.read.model.NovelModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovelRecyclerAdapter extends EasyLVAdapter<NovelModel> {

	public NovelRecyclerAdapter(Context context, List<NovelModel> list, int... layoutResIds) {
		super(context, list, layoutResIds);
	}

	@Override
	public void convert(EasyLVHolder holder, int position, NovelModel item) {
		holder.setText(R.id.tvNovelName, item.articlename)
		.setImageUrl(R.id.card_imgBookIcon, item.cover + "?imageMogr2/format/jpg/quality/40",R.drawable.cover_default);
	}
}
