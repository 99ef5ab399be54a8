/*
 * Converts font sizes with the screen's scaled density and manages two brightness levels. The
 * reader window has its own level, kept at 1..100 in ReadSettingManager and applied as a window
 * fraction. The system setting is read freely but written only when the app may change system
 * settings. The auto-mode methods switch the system mode, then let the window either follow it or
 * take over from it.
 */
package com.seldelin.read.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.missu.base.manager.ReadSettingManager;
import com.seldelin.read.RhythmApp;

/**
 * The reader's screen brightness (0..100, kept in the reading settings), the system brightness
 * (0..255) and its automatic mode, and font size conversions.
 */
public class BrightnessUtil {

	private static DisplayMetrics metrics() {
		return RhythmApp.instance.getResources().getDisplayMetrics();
	}

	/** A font size in sp to pixels. */
	public static int fontSizeToPx(float size) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 15 sp at scaled density 1.5 is
		// 22.5, which gives 23 pixels.
		return (int) (size * metrics().scaledDensity + 0.5f);
	}

	/** Pixels to a font size in sp. */
	public static float pxToFontSize(int px) {
		return px / metrics().scaledDensity;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	/** The reader's brightness, 0..100. */
	public static int getBrightness() {
		return ReadSettingManager.getInstance().getBrightness();
	}

	/** Sets the reader window's brightness (0..100) and keeps it. */
	public static void setBrightness(int brightness, Activity activity) {
		// The value is clamped to 1..100, so 0 becomes 1 and 150 becomes 100; the window fraction
		// is then 0.01..1.0 and never 0.
		brightness = Math.max(1, Math.min(brightness, 100));
		ReadSettingManager.getInstance().setBrightness(brightness);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness / 100f;
		activity.getWindow().setAttributes(lp);
	}

	/** The system brightness, 0..255. */
	public static int getSystemBrightness() {
		// 255, the top of the range, is returned when the setting is absent.
		return Settings.System.getInt(RhythmApp.instance.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** Writes the system brightness (0..255), where the app may change system settings. */
	public static void saveBrightness(int brightness, Context context) {
		if (canWrite(context)) {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
		}
	}

	/** Turns the system's automatic brightness on and lets the reader window follow it. */
	public static void startAutoBrightness(Activity activity) {
		setMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE drops the window's own level, and this happens even when the
		// mode could not be written.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(lp);
	}

	/** Turns the system's automatic brightness off; the window takes the system brightness. */
	public static void stopAutoBrightness(Activity activity) {
		setMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The 0..255 level is mapped to a fraction; for example, a system level of 128 gives about
		// 0.50.
		lp.screenBrightness = getSystemBrightness() / 255f;
		activity.getWindow().setAttributes(lp);
	}

	private static void setMode(Context context, int mode) {
		if (canWrite(context)) {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		}
	}

	private static boolean canWrite(Context context) {
		// Before Android 6.0 there is no runtime check, so only newer systems consult
		// Settings.System.canWrite.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
	}
}
