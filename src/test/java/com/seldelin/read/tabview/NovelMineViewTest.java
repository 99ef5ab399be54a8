/*
 * Follows the mine tab (layout4) from a logged-out guest through a login round trip. Clicking the
 * header starts LoginActivity for a result; the test then plays that screen's part by saving a
 * phone user through LoginManager and delivering RESULT_OK. After that the tab must show the saved
 * user's nickname and the logout button.
 */
package com.seldelin.read.tabview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.activity.LoginActivity;
import com.seldelin.read.activity.MainActivity;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NovelMineViewTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void mineTabShowsTheGuestStartsLoginAndShowsTheUserAfter() {
        // Logging out first makes the tab start as a guest whatever user state is already stored.
        LoginManager.logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout4).performClick();
        TextView name = (TextView) main.findViewById(R.id.mine_name);
        assertEquals(main.getString(R.string.scr_mine_login), name.getText().toString());
        assertEquals(main.getString(R.string.scr_mine_guest), ((TextView) main.findViewById(R.id.mine_info)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.mine_logout).getVisibility());
        main.findViewById(R.id.mine_header).performClick();
        // The login screen is started for a result, and the tab is expected to refresh when that
        // result comes back.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // the login screen saved a phone user and answered OK: the tab shows that user
        MissUser user = new MissUser();
        user.userName = "13800000000";
        user.nickName = "读者";
        LoginManager.setLoginType("phone");
        LoginManager.saveUser(user);
        // The user is saved before the result is delivered, so the refresh the result triggers
        // finds it.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("读者", name.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_logout).getVisibility());
    }
}
