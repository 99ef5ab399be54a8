/*
 * Stand-in for the base library's reading settings (com.missu.base.manager): font size (pixels),
 * theme index, volume-key page turning, brightness (0..100) and auto brightness, kept in the
 * SettingsManager store.
 */
package com.missu.base.manager;

import android.content.res.Resources;
import android.util.TypedValue;

public class ReadSettingManager {

    private static final String FONT_SIZE = "read_font_size";
    private static final String THEME = "read_theme";
    private static final String VOLUME_FLIP = "read_volume_flip";
    private static final String BRIGHTNESS = "read_brightness";
    private static final String AUTO_BRIGHTNESS = "read_auto_brightness";

    private static final ReadSettingManager instance = new ReadSettingManager();

    public static ReadSettingManager getInstance() {
        return instance;
    }

    private SettingsManager store() {
        return SettingsManager.getInstance();
    }

    /** In pixels; 20sp until set. */
    public int getFontSize() {
        int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, Resources.getSystem().getDisplayMetrics());
        return store().getInt(FONT_SIZE, def);
    }

    public void setFontSize(int px) {
        store().putInt(FONT_SIZE, px);
    }

    /** Index into ThemeManager.getThemes(); 0 until set. */
    public int getTheme() {
        return store().getInt(THEME, 0);
    }

    public void setTheme(int theme) {
        store().putInt(THEME, theme);
    }

    public boolean isVolumeFlip() {
        return store().getBoolean(VOLUME_FLIP, false);
    }

    public void setVolumeFlip(boolean flip) {
        store().putBoolean(VOLUME_FLIP, flip);
    }

    /** 0..100; 50 until set. */
    public int getBrightness() {
        return store().getInt(BRIGHTNESS, 50);
    }

    public void setBrightness(int brightness) {
        store().putInt(BRIGHTNESS, brightness);
    }

    public boolean isAutoBrightness() {
        return store().getBoolean(AUTO_BRIGHTNESS, false);
    }

    public void setAutoBrightness(boolean auto) {
        store().putBoolean(AUTO_BRIGHTNESS, auto);
    }
}
