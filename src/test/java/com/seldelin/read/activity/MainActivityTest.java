/*
 * Checks MainActivity's tab bar and back key, and the non-cancelable update dialog shown at start
 * when the server reports a newer version. The shown helper, also used by StartAppTest, returns
 * the first visible child of the page container, because switching tabs shows one page and hides
 * the rest.
 */
package com.seldelin.read.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.missu.base.util.AppConfig;
import com.seldelin.read.R;
import com.seldelin.read.tabview.CatelineView;
import com.seldelin.read.tabview.NovelLibView;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Calls onKeyDown directly with a back key-down event and returns whether the activity
     * consumed it.
     */
    private static boolean back(MainActivity main) {
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The tab page shown. */
    public static View shown(MainActivity main) {
        // Returns null when no page is visible.
        android.view.ViewGroup pages = (android.view.ViewGroup) main.findViewById(R.id.containerview);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) return pages.getChildAt(i);
        }
        return null;
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout3).performClick();
        // layout3 is the third tab, at slide index 2.
        assertEquals(2, main.tabView.getSlideIndex());
        assertTrue(shown(main) instanceof CatelineView);
        // back on another tab goes to the shelf, then the first back warns and the second leaves
        back(main);
        assertEquals(0, main.tabView.getSlideIndex());
        assertTrue(shown(main) instanceof NovelLibView);
        back(main);
        assertEquals(main.getString(R.string.gohome), ShadowToast.getTextOfLatestToast());
        // The warning toast leaves the activity open, and only the next back finishes it.
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerServerVersionShowsTheForcedUpdateDialog() {
        // Passing 1 as the second value marks the newer version for update, which makes the dialog
        // non-cancelable.
        stub.server.setVersion(AppConfig.versionCode + 1, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("阅读升级", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // no download link: the app's market page
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the started intent and the finish are recorded.
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.seldelin.read", market.getDataString());
        // Confirming the update also closes the main screen.
        assertTrue(main.isFinishing());
    }
}
