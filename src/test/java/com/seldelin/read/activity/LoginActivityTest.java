/*
 * Fills LoginActivity's fields and clicks its buttons to check the SMS login. Requesting a code
 * makes the server issue one, and the test types it back. With the agreement box ticked, login
 * sets RESULT_OK, stores "phone" under LOGIN_STATUS_TWO and makes the user current. A missing
 * number, code or agreement each stop the login at a toast, checked in that order, and no
 * verification request is sent.
 */
package com.seldelin.read.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.missu.base.manager.SettingsManager;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * JUnit makes a new test instance per method, so every test gets a freshly set-up activity.
     */
    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view a click guard's interval after the last click. */
    private void click(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
    }

    @Test
    public void thePhoneAndTheIssuedCodeLogTheUserIn() {
        type(R.id.etLoginName, "13800000011");
        click(R.id.btnSmdcode);
        // The code is issued off the main thread, so the test waits until the server has recorded
        // it.
        StubServerRule.await(() -> rule.server.lastVerifyCode != null);
        type(R.id.etSmsCode, rule.server.lastVerifyCode);
        ((CheckBox) activity.findViewById(R.id.notice_check)).setChecked(true);
        click(R.id.btnLogin);
        StubServerRule.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("phone", SettingsManager.getInstance().getString("LOGIN_STATUS_TWO"));
        assertEquals("13800000011", LoginManager.getUser().userName);
        // A newly logged-in account starts with 0 tickets.
        assertEquals("0", LoginManager.getUser().tickets);
    }

    @Test
    public void aMissingNumberCodeOrAgreementStopsTheLogin() {
        click(R.id.btnLogin);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.etLoginName, "13800000012");
        click(R.id.btnLogin);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.etSmsCode, "1234");
        click(R.id.btnLogin);
        assertEquals("请阅读《用户协议》和《用户隐私保护政策》", ShadowToast.getTextOfLatestToast());
        // Idling a second lets queued work run before the check that no request reached
        // checkVerifyCode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(rule.server.requests("checkVerifyCode.action").isEmpty());
    }
}
