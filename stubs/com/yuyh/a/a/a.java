// Stand-in for the yuyh list adapter library's base ListView adapter (an obfuscated name, kept
// as the callers spell it). Subclasses bind one row in a(holder, position, item); a_4 is the
// context and b_3 the list shown. The adapter keeps its own list (a copy of the one given), so
// callers can clear it and refill it from their own list; the list methods redraw the rows.
package com.yuyh.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class a<T> extends BaseAdapter {

    protected Context a_4;
    protected List<T> b_3;
    private final int[] layoutIds;
    private final LayoutInflater inflater;

    public a(Context context, List<T> list, int... layoutIds) {
        this.a_4 = context;
        this.b_3 = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        this.layoutIds = layoutIds;
        this.inflater = LayoutInflater.from(context);
    }

    /** Binds one row. */
    public abstract void a(b holder, int position, T item);

    /** The layout of the row at position. */
    public int b(int position) {
        return layoutIds[0];
    }

    @Override
    public int getCount() {
        return b_3 == null ? 0 : b_3.size();
    }

    @Override
    public T getItem(int position) {
        return b_3.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = b(position);
        b holder = convertView == null ? null : (b) convertView.getTag();
        if (holder == null || holder.layoutId() != layoutId) {
            holder = new b(a_4, inflater.inflate(layoutId, parent, false), layoutId);
        }
        a(holder, position, b_3.get(position));
        return holder.a(layoutId);
    }

    public void clearItems() {
        b_3.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        b_3.addAll(items);
        notifyDataSetChanged();
    }

    /** Shows a copy of novels in place of the current list. */
    public void setNovels(List<T> novels) {
        b_3 = new ArrayList<T>(novels);
        notifyDataSetChanged();
    }

    public void insertItem(int position, T item) {
        b_3.add(position, item);
        notifyDataSetChanged();
    }
}
