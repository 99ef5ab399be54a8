// Stand-in for the yuyh list adapter library's view holder (an obfuscated name, kept as the
// callers spell it): one row view of one layout, its child views found once and kept, and the
// setters the rows use (text, image by URL through Glide, image, bitmap, visibility, click).
package com.yuyh.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class b {

    private final Context context;
    private final View convertView;
    private final int layoutId;
    private final SparseArray<View> views = new SparseArray<>();

    b(Context context, View convertView, int layoutId) {
        this.context = context;
        this.convertView = convertView;
        this.layoutId = layoutId;
        convertView.setTag(this);
    }

    int layoutId() {
        return layoutId;
    }

    /** The row view when it was made from that layout, else null. */
    public View a(int layoutId) {
        return layoutId == this.layoutId ? convertView : null;
    }

    /** The child view of that id. */
    @SuppressWarnings("unchecked")
    public <V extends View> V b(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public b a(int viewId, String text) {
        TextView view = b(viewId);
        view.setText(text);
        return this;
    }

    /** Loads the image at url into the ImageView, showing placeholderId until it arrives. */
    public b a(int viewId, String url, int placeholderId) {
        ImageView view = b(viewId);
        Glide.with(context).load(url).placeholder(placeholderId).into(view);
        return this;
    }

    public b a(int viewId, int imageResId) {
        ImageView view = b(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public b a(int viewId, Bitmap bitmap) {
        ImageView view = b(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /** Shows the view, or hides it (GONE). */
    public b a(int viewId, boolean visible) {
        b(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public b a(int viewId, View.OnClickListener listener) {
        b(viewId).setOnClickListener(listener);
        return this;
    }

    public b b(int viewId, int visibility) {
        b(viewId).setVisibility(visibility);
        return this;
    }
}
