/*
 * Robolectric test of when the return-to-foreground splash dialog shows: not on first start, not
 * after 29 seconds away, but after 31 seconds. The class-level instrumentation makes the app's
 * clock follow Robolectric's, so idleFor advances the time the app measures between stop and
 * restart. Once shown, the splash closes itself when the main looper runs the ad answer, which
 * carries no ad.
 */
package com.seldelin.read.adam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.missu.base.manager.SettingsManager;
import com.seldelin.read.R;
import com.seldelin.read.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * RhythmApp's return-to-foreground splash (SplashAdManager). RhythmApp is instrumented so that its
 * System.currentTimeMillis follows Robolectric's clock, which idleFor moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.seldelin.read.RhythmApp")
public class SplashAdTest {

    @Test
    public void splashShowsOnlyAfterMoreThan30sAwayAndClosesOnNoAd() {
        SettingsManager.getInstance().putString("ad_channel", "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog()); // not on the first start
        // Pause and stop record the moment the app went to the background.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // 29 seconds is under the 30-second limit, so no dialog appears.
        controller.restart().resume();
        assertNull(ShadowDialog.getLatestDialog());

        controller.pause().stop();
        // 31 seconds exceeds the limit, so this restart shows the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        controller.restart().resume();
        Dialog splash = ShadowDialog.getLatestDialog();
        // layoutAd identifies the dialog as the splash.
        assertNotNull(splash.findViewById(R.id.layoutAd));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idle(); // the stand-in answers "no ad"
        assertFalse(splash.isShowing());
    }
}
