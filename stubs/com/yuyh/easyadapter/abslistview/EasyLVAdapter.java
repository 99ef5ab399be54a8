// Stand-in for the yuyh EasyAdapter library's base ListView adapter. Subclasses bind one row in
// convert(holder, position, item). The adapter keeps its own list (a copy of the one given), so
// callers can clear it and refill it from their own list; the list methods redraw the rows.
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class EasyLVAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    private final int[] layoutIds;
    private final LayoutInflater inflater;

    public EasyLVAdapter(Context context, List<T> list, int... layoutIds) {
        this.mContext = context;
        this.mList = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        this.layoutIds = layoutIds;
        this.inflater = LayoutInflater.from(context);
    }

    /** Binds one row. */
    public abstract void convert(EasyLVHolder holder, int position, T item);

    /** The layout of the row at position. */
    public int getLayoutId(int position) {
        return layoutIds[0];
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = getLayoutId(position);
        EasyLVHolder holder = convertView == null ? null : (EasyLVHolder) convertView.getTag();
        if (holder == null || holder.getLayoutId() != layoutId) {
            holder = new EasyLVHolder(mContext, inflater.inflate(layoutId, parent, false), layoutId);
        }
        convert(holder, position, mList.get(position));
        return holder.getConvertView(layoutId);
    }

    public void clearItems() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    /** Shows a copy of novels in place of the current list. */
    public void setNovels(List<T> novels) {
        mList = new ArrayList<T>(novels);
        notifyDataSetChanged();
    }

    public void insertItem(int position, T item) {
        mList.add(position, item);
        notifyDataSetChanged();
    }
}
