// Stand-in for the changeskin library's skin manager (an obfuscated name, kept as the caller
// spells it): a() is the single instance, b() its resource lookup, which finds the app's
// drawables (a(name)) and colours (b(name)) by resource name through Resources.getIdentifier.
// Nothing here calls an init, so the lookup uses the running application.
package com.zhy.changeskin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.seldelin.read.RhythmApp;

public class b_2 {

    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    public Lookup b() {
        return new Lookup(RhythmApp.instance);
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
