package com.seldelin.read.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.missu.base.manager.support.BookMark;
import com.seldelin.read.R;
import com.yuyh.a.a.a;
import com.yuyh.a.a.b;

import java.util.List;

public class BookMarkAdapter extends a<BookMark> {

	public BookMarkAdapter(Context context, List<BookMark> mDatas)
	{
		super(context, mDatas, R.layout.item_read_mark);
	}
    public BookMark getBookMark(int position) {
        return position >= 0 && position < b_3.size() ? b_3.get(position) : null;
    }

    @Override
    public void a (b viewHolder, int postion, BookMark entity){
        TextView item = (TextView) viewHolder.b(R.id.tvMarkItem);
        // Positions are 0-based, so row 0 shows "1. title: ". The span covers only this prefix.
        SpannableString itemTitle = new SpannableString((postion+1) + ". " + entity.title + ": ");

        itemTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(a_4, R.color.light_coffee)),
                0, itemTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        item.setText(itemTitle);
        // The appended description stays outside the colored span, because the span's end is
        // exclusive. Ideographic spaces, ASCII spaces and newlines are stripped from it.
        if (entity.desc != null)
            item.append(entity.desc.replaceAll("\u3000","").replaceAll(" ","").replaceAll("\n", ""));
    }
}
