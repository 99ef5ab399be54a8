/*
 * List adapter that renders each bookmark as one text row: a numbered, coloured title followed by
 * the bookmark's description with its spacing removed.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.missu.base.manager.support.BookMark;
import com.seldelin.read.R;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class BookMarkAdapter extends EasyLVAdapter<BookMark> {

	public BookMarkAdapter(Context context, List<BookMark> mDatas)
	{
		super(context, mDatas, R.layout.item_read_mark);
	}
    public BookMark getBookMark(int position) {
        // Returns null for any position outside the list instead of throwing.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public void convert(EasyLVHolder viewHolder, int position, BookMark entity){
        TextView item = (TextView) viewHolder.getView(R.id.tvMarkItem);
        // Positions are zero-based, so the item at index 2 titled "Intro" starts with "3. Intro:
        // ".
        SpannableString itemTitle = new SpannableString((position+1) + ". " + entity.title + ": ");

        itemTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.light_coffee)),
                0, itemTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        item.setText(itemTitle);
        // Appended uncoloured after stripping ideographic spaces, ASCII spaces and newlines; a
        // null description leaves only the title.
        if (entity.desc != null)
            item.append(entity.desc.replaceAll("\u3000","").replaceAll(" ","").replaceAll("\n", ""));
    }
}
