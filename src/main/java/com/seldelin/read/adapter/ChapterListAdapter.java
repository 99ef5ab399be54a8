/*
 * Renders a book's table of contents: each row shows a chapter name, drawn with a highlight colour
 * and icon when it is the current chapter, plus a VIP mark for later paid chapters of a VIP book.
 * currentChapter is 1-based while row positions are 0-based.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelin.read.R;
import com.seldelin.read.model.ChapterModel;

import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class ChapterListAdapter extends EasyLVAdapter<ChapterModel> {

	private String bookId;
	private int currentChapter;
	private boolean hideFlag = false;
	/**
	 * 1 only when bookIsVip is exactly "1"; any other value, null included, gives -1.
	 */
	private int isVipBook = -1;
	public ChapterListAdapter(Context context, List<ChapterModel> mDatas, String bookId, int current,String bookIsVip){
		super(context,mDatas,R.layout.item_book_read_toc_list);
		this.mList = mDatas;
		this.currentChapter = current;
		this.bookId = bookId;

		if ("1".equals(bookIsVip)){
			isVipBook = 1;
		}else {
			isVipBook = -1;
		}
	}

	/**
	 * Takes a 1-based chapter number and redraws every row so the highlight moves.
	 */
	public void setCurrentChapter(int chapter){
		this.currentChapter = chapter;
		notifyDataSetChanged();
	}

	@Override
	public void convert(EasyLVHolder holder, final int position, final ChapterModel item) {
		TextView tvItem = (TextView) holder.getView(R.id.tvTocItem);
		ImageView vip_img = (ImageView) holder.getView(R.id.img_isVip);
		{
			tvItem.setText(item.chapterName);
			// With currentChapter 3, the row at position 2 is highlighted.
			if (currentChapter == position + 1) {
				tvItem.setTextColor(ContextCompat.getColor(mContext,
						R.color.light_red));
				Drawable drawable = ContextCompat.getDrawable(mContext,R.drawable.ic_toc_item_activated);
				// setCompoundDrawables draws nothing without bounds, so the icon is sized to its
				// minimum width and height.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvItem.setCompoundDrawables(drawable, null, null, null);
			}
			else{
				tvItem.setTextColor(ContextCompat.getColor(mContext,
						R.color.light_black));
				Drawable drawable = ContextCompat.getDrawable(mContext,R.drawable.ic_toc_item_normal);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvItem.setCompoundDrawables(drawable, null, null, null);
			}
		}

		// Paid chapters of a VIP book after the first 25 get the VIP mark
		if (isVipBook == 1 && !"0".equals(mList.get(position).saleprice) && position > 24){
			vip_img.setVisibility(View.VISIBLE);
		}else {
			vip_img.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Replaces the list that the VIP check reads; no redraw is requested here.
	 */
	public void setChapters(List<ChapterModel> chapters){
		this.mList = chapters;
	}

}
