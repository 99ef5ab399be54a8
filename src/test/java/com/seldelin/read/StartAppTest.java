/*
 * Starts the app the way the launcher does. The rule starts the server and Robolectric creates
 * RhythmApp. The test then resolves the manifest's launch intent to its activity class instead of
 * naming MainActivity. After the main looper runs its queued work, the test prints an indented
 * tree of the visible views in the shown tab and checks that the shelf page is the one shown.
 */
package com.seldelin.read;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldelin.read.activity.MainActivity;
import com.seldelin.read.activity.MainActivityTest;
import com.seldelin.read.tabview.NovelLibView;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start as its host does it: the stand-in server, RhythmApp, then the launcher activity
 * of the manifest; prints what the shown tab holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Walks the view tree depth first and writes one line per view with its class, id entry name
     * and non-empty text. A hidden view is skipped together with its whole subtree. Each level of
     * children is indented two more spaces.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" \"").append(((TextView) view).getText()).append('"');
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
        }
    }

    @Test
    public void appStartsOnTheShelfTab() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass fails the test if the manifest's launcher is not an Activity, and the cast
        // below fails if it is not MainActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the posted tasks so the first tab is settled before it is inspected.
        ShadowLooper.idleMainLooper();
        View shown = MainActivityTest.shown(main);
        StringBuilder out = new StringBuilder("shown tab " + main.tabView.getSlideIndex() + ":\n");
        describe(shown, "  ", out);
        System.out.println(out);
        assertTrue(shown instanceof NovelLibView);
    }
}
