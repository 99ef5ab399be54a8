// Stand-in for the yuyh EasyAdapter library's view holder: one row view of one layout, its child
// views found once and kept, and the setters the rows use (text, image by URL through Glide,
// image, bitmap, visibility, click).
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class EasyLVHolder {

    private final Context context;
    private final View convertView;
    private final int layoutId;
    private final SparseArray<View> views = new SparseArray<>();

    EasyLVHolder(Context context, View convertView, int layoutId) {
        this.context = context;
        this.convertView = convertView;
        this.layoutId = layoutId;
        convertView.setTag(this);
    }

    int getLayoutId() {
        return layoutId;
    }

    /** The row view when it was made from that layout, else null. */
    public View getConvertView(int layoutId) {
        return layoutId == this.layoutId ? convertView : null;
    }

    /** The child view of that id. */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public EasyLVHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** Loads the image at url into the ImageView, showing placeholderId until it arrives. */
    public EasyLVHolder setImageUrl(int viewId, String url, int placeholderId) {
        ImageView view = getView(viewId);
        Glide.with(context).load(url).placeholder(placeholderId).into(view);
        return this;
    }

    public EasyLVHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public EasyLVHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /** Shows the view, or hides it (GONE). */
    public EasyLVHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public EasyLVHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public EasyLVHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
