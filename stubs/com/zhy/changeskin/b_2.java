// Stand-in for the changeskin library's skin manager (an obfuscated name, kept as the caller
// spells it): a() is the single instance, b() its resource lookup, which finds the app's
// drawables (a(name)) and colours (b(name)) by resource name through Resources.getIdentifier.
// Nothing here calls an init, so the lookup uses the running Application.
package com.zhy.changeskin;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class b_2 {

    private static b_2 instance;
    private Lookup lookup;

    public static synchronized b_2 a() {
        if (instance == null)
            instance = new b_2();
        return instance;
    }

    public synchronized Lookup b() {
        if (lookup == null)
            lookup = new Lookup(currentApplication());
        return lookup;
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    public static class Lookup {
        private final Resources resources;
        private final String packageName;

        Lookup(Context context) {
            resources = context.getResources();
            packageName = context.getPackageName();
        }

        /** The drawable of that name, or null when the app has none. */
        public Drawable a(String name) {
            int id = resources.getIdentifier(name, "drawable", packageName);
            if (id == 0)
                id = resources.getIdentifier(name, "mipmap", packageName);
            return id == 0 ? null : resources.getDrawable(id, null);
        }

        /** The colour of that name; Resources.NotFoundException when the app has none. */
        public int b(String name) {
            int id = resources.getIdentifier(name, "color", packageName);
            if (id == 0)
                throw new Resources.NotFoundException("color " + name);
            return resources.getColor(id, null);
        }
    }
}
