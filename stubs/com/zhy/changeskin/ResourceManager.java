// Stand-in for the changeskin library's resource lookup: finds the app's drawables and colours by
// resource name through Resources.getIdentifier.
package com.zhy.changeskin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceManager {
    private final Resources resources;
    private final String packageName;

    ResourceManager(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    /** The drawable of that name, or null when the app has none. */
    public Drawable getDrawableByName(String name) {
        // Unlike the changeskin library, no skin suffix is added and only the app's own package is
        // searched, never a skin plugin's.
        int id = resources.getIdentifier(name, "drawable", packageName);
        if (id == 0)
            id = resources.getIdentifier(name, "mipmap", packageName);
        return id == 0 ? null : resources.getDrawable(id, null);
    }

    /** The colour of that name; Resources.NotFoundException when the app has none. */
    public int getColor(String name) {
        int id = resources.getIdentifier(name, "color", packageName);
        if (id == 0)
            throw new Resources.NotFoundException("color " + name);
        return resources.getColor(id, null);
    }
}
