/*
 * Checks LoginManager's login against the rule's server. Login reports its type and code through a
 * callback, and the helper joins them into one string, such as "yk1" for a guest or "phone1" for a
 * phone account. The stored login type and stored user decide which account logs in. Logout drops
 * the account, and the device then logs in again as a guest.
 */
package com.seldelin.read.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.missu.base.manager.SettingsManager;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.service.DeviceUtil;
import com.seldelin.read.testutil.StubServerRule;
import com.seldelin.read.testutil.StubServerRule.Reply;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Reply carries the callback's type and code back to the test thread as one string.
     */
    private static String login() {
        Reply<String> reply = new Reply<>();
        LoginManager.login((type, code) -> reply.set(type + code));
        return reply.get();
    }

    @Test
    public void withNoAccountTheDeviceLogsInAsGuest() {
        assertEquals("yk1", login());
        MissUser user = LoginManager.getUser();
        assertEquals("yk_" + DeviceUtil.getDeviceId(), user.userName);
        assertEquals("0", user.tickets);
        assertFalse(LoginManager.isLoggedIn());
        // the server marks a user's first login, and the welcome gift reads the mark
        assertTrue(SettingsManager.getInstance().getBoolean("firstlogin"));
    }

    @Test
    public void aPhoneAccountLogsInAgainWithItsBalance() {
        // The server's balance is set before login, and the stored user has none. So the 30
        // tickets and 5 coins read back can only come from the server's reply.
        rule.server.setBalance("13800000002", 30, 5);
        MissUser stored = new MissUser();
        stored.userName = "13800000002";
        LoginManager.setLoginType("phone");
        LoginManager.saveUser(stored);
        assertEquals("phone1", login());
        assertEquals("30", LoginManager.getUser().tickets);
        assertEquals("5", LoginManager.getUser().coins);
        assertTrue(LoginManager.isLoggedIn());
    }

    @Test
    public void logoutEndsAsGuest() {
        MissUser stored = new MissUser();
        stored.userName = "13800000003";
        stored.photo = "http://books.example/photo.png";
        LoginManager.setLoginType("phone");
        LoginManager.saveUser(stored);
        LoginManager.logout();
        assertFalse(LoginManager.isLoggedIn());
        // the logged-out account is gone from memory too
        assertNull(LoginManager.getUser().userName);
        // With the account gone, the avatar falls back to a drawable URL instead of the former
        // photo.
        assertEquals("drawable://2131231353", LoginManager.getAvatarUrl());
        // The guest login after logout finishes later, so the test waits for the user name to gain
        // the guest prefix.
        StubServerRule.await(() -> LoginManager.getUser().userName.startsWith("yk_"));
        assertEquals("yk_" + DeviceUtil.getDeviceId(), LoginManager.getUser().userName);
    }
}
