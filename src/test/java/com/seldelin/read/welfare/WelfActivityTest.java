/*
 * Tests the welfare screen for a logged-in phone user: the daily sign-in and claiming a finished
 * task's tickets. phoneUser saves that user through LoginManager before each test. Each test then
 * waits on the screen's texts, which fill in once the server answers. The server's request log
 * shows that a second visit only reads today's sign-in and does not sign in again.
 */
package com.seldelin.read.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelfActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Before
    public void phoneUser() {
        MissUser user = new MissUser();
        user.userName = "13800000041";
        LoginManager.setLoginType("phone");
        LoginManager.saveUser(user);
    }

    private static TextView text(WelfActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void signsInOnceADay() {
        WelfActivity activity = Robolectric.buildActivity(WelfActivity.class).setup().get();
        // The days label reads 0 days signed once the server has answered.
        StubServerRule.await(() -> "已签到0天".contentEquals(text(activity, R.id.welf_days).getText()));
        Button sign = (Button) activity.findViewById(R.id.welf_sign);
        assertTrue(sign.isEnabled());
        sign.performClick();
        StubServerRule.await(() -> "已签到1天".contentEquals(text(activity, R.id.welf_days).getText()));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // The button is disabled after a successful sign-in, so a second tap on this screen cannot
        // sign in again.
        assertFalse(sign.isEnabled());

        // the next visit the same day finds today signed
        WelfActivity again = Robolectric.buildActivity(WelfActivity.class).setup().get();
        StubServerRule.await(() -> "已签到1天".contentEquals(text(again, R.id.welf_days).getText()));
        assertFalse(again.findViewById(R.id.welf_sign).isEnabled());
        assertEquals("今日已签到", text(again, R.id.welf_sign).getText().toString());
        // Exactly one sign-in request shows that the second screen only read the status.
        assertEquals(1, rule.server.requests("userSignIn.action").size());
    }

    @Test
    public void aDoneTasksTicketsAreClaimedOnce() {
        // logging in by phone finishes the first new-user task
        StubServerRule.Reply<String> login = new StubServerRule.Reply<>();
        // login reports through a callback with a type and a code; only the type is kept, as a
        // sign that the login has finished.
        LoginManager.login((type, code) -> login.set(type));
        login.get();
        WelfActivity activity = Robolectric.buildActivity(WelfActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.welf_tasks);
        // Four tasks load. The first (first login) is done and can be claimed, while the second is
        // not done, so its button stays disabled.
        StubServerRule.await(() -> list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(0, null, list);
        Button claim = (Button) row.findViewById(R.id.welf_task_claim);
        assertEquals("首次登录", ((TextView) row.findViewById(R.id.welf_task_name)).getText().toString());
        assertFalse(((Button) list.getAdapter().getView(1, null, list).findViewById(R.id.welf_task_claim)).isEnabled());
        claim.performClick();
        // Claiming the first-login task gives 20 tickets, which the ticket label shows.
        StubServerRule.await(() -> "我的书券：20".contentEquals(text(activity, R.id.welf_tickets).getText()));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // A fresh row view is built so that it reads the claimed state from the adapter.
        View claimed = list.getAdapter().getView(0, null, list);
        assertEquals("已领取", ((TextView) claimed.findViewById(R.id.welf_task_claim)).getText().toString());
        assertFalse(claimed.findViewById(R.id.welf_task_claim).isEnabled());
    }
}
