/*
 * Lists strings with one selected row drawn in inverted colours: the selected index starts at 0,
 * setSelected moves it and redraws, and getView picks text and background colours by comparing
 * each position with it. Rows are recycled through a tag holding the row's TextView.
 */
package com.seldelin.read.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelin.read.R;

import java.util.List;

public class SingleChoiceAdapter extends BaseAdapter {
    private Context context;

    private class ItemHolder{
        TextView title;
    }
    private List<String> items;
    /**
     * Starts at 0, so the first row is selected before any call; there is no range check, so an
     * index outside the list highlights nothing.
     */
    private int selectedIndex = 0;

    public SingleChoiceAdapter(Context context,List<String> items) {
        this.context = context;
        // The list is kept by reference and its size read on every getCount, so changes show after
        // notifyDataSetChanged.
        this.items = items;
    }

    public int getSelected() {
        return selectedIndex;
    }

    public void setSelected(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v ;
        ItemHolder itemHolder;
        if(convertView == null){
            itemHolder = new ItemHolder();
            v = LayoutInflater.from(context).inflate(R.layout.text_view_item,null);
            itemHolder.title = (TextView)v.findViewById(R.id.txt_view_item);
            v.setTag(itemHolder);
        }else {
            v = convertView;
            itemHolder = (ItemHolder) v.getTag();
        }

        // Both branches set the text and both colours, so a recycled row never keeps the previous
        // row's highlight.
        if(position == selectedIndex){
            itemHolder.title.setText(items.get(position));
            itemHolder.title.setTextColor(ContextCompat.getColor(context,R.color.white));
            itemHolder.title.setBackgroundColor(ContextCompat.getColor(context,R.color.too_main_color));
        }else{
            itemHolder.title.setText(items.get(position));
            itemHolder.title.setTextColor(ContextCompat.getColor(context,R.color.text_black));
            itemHolder.title.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }
        return v;
    }


}
