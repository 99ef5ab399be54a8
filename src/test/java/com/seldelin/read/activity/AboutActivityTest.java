/*
 * Drives AboutActivity's version check against the rule's server by clicking the version row. A
 * server version code not above the app's gives a toast saying the app is newest and no dialog. A
 * higher code opens the upgrade dialog. A stopped server gives a failure toast and hides the
 * progress row.
 */
package com.seldelin.read.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.missu.base.util.AppConfig;
import com.seldelin.read.R;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void showsTheVersionAndChecksForANewerOne() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V" + AppConfig.versionName, ((TextView) activity.findViewById(R.id.versionName)).getText().toString());

        // the server's version is not newer: the app is the newest
        rule.server.setVersion(AppConfig.versionCode, 0);
        activity.findViewById(R.id.layoutVersion).performClick();
        // The answer arrives off the main thread, so the test waits for the toast.
        StubServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.app_name) + ":当前已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a newer one offers the upgrade
        rule.server.setVersion(AppConfig.versionCode + 1, 0);
        // Idling 600 ms first covers the click guard's interval, so the second click on the row is
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.layoutVersion).performClick();
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("阅读升级", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aFailedCheckSaysSoAndHidesTheProgress() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With the server stopped, the check request fails and takes the error path.
        rule.server.stop();
        activity.findViewById(R.id.layoutVersion).performClick();
        StubServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("检查更新失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The progress row must be hidden again after a failure, not only after success.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgress).getVisibility());
    }
}
