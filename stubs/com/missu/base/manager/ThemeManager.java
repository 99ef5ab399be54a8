/*
 * Stand-in for the base library's theme manager (com.missu.base.manager): the reading themes,
 * five day themes and, last, the night theme (index 5), and painting a view with one of them.
 */
package com.missu.base.manager;

import android.view.View;

import com.missu.base.manager.support.ReadTheme;
import com.seldelin.read.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    public static final int NIGHT = 5;

    private static final int[] BACKGROUNDS = {
            R.color.base_read_theme_0, R.color.base_read_theme_1, R.color.base_read_theme_2,
            R.color.base_read_theme_3, R.color.base_read_theme_4, R.color.base_read_theme_night};

    /** All themes, the night theme last; the same list whichever theme is current. */
    public static List<ReadTheme> getThemes(int current) {
        List<ReadTheme> themes = new ArrayList<ReadTheme>();
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            themes.add(new ReadTheme(BACKGROUNDS[i]));
        }
        return themes;
    }

    /** Paints the view with the theme's background; an unknown index takes theme 0. */
    public static void applyTheme(int theme, View view) {
        if (theme < 0 || theme >= BACKGROUNDS.length) {
            theme = 0;
        }
        applyBackground(BACKGROUNDS[theme], view);
    }

    /** background: a colour or drawable resource id. */
    public static void applyBackground(int background, View view) {
        if (view != null) {
            view.setBackgroundResource(background);
        }
    }
}
