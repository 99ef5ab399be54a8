/*
 * Runs one payment scenario on both the recharge page and the VIP page. The page loads a URL whose
 * message is the user JSON, signed with Md5Util over the message and a time parameter. The
 * WebViewClient then intercepts payment URLs. A gateway URL asks the server and, when unpaid,
 * shows a failure toast and reloads the page. A kfweixin link carrying pay JSON fails when the app
 * is absent. A wap link starts an outside activity, and two seconds later a dialog asks whether
 * payment is done; its positive button logs in again, sets RESULT_OK and finishes.
 */
package com.seldelin.read.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.missu.base.manager.SettingsManager;
import com.missu.base.util.AppConfig;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.service.Md5Util;
import com.seldelin.read.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

/** The recharge (ActionActivity) and VIP (ActionVipActivity) pages and their payments. */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private static final String USER = "13800000021";

    @Test
    public void rechargePagePays() throws Exception {
        pay(ActionActivity.class, "https://api2.bookapp.example//coinslist.action");
    }

    @Test
    public void vipPagePays() throws Exception {
        pay(ActionVipActivity.class, "https://api2.novelapp.example//viplist.action");
    }

    /**
     * The expected address is built from the same parts in the same order, including the double
     * slash, because it is compared as one exact string.
     */
    private void pay(Class<? extends Activity> screen, String page) throws Exception {
        MissUser user = new MissUser();
        user.userName = USER;
        LoginManager.setLoginType("phone");
        LoginManager.saveUser(user);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webAction);

        // the page of the user, signed with the time
        String json = "{username:\"" + USER + "\"}";
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The time is read back from the loaded URL because the activity picks it; the test can
        // only recompute the sign from that value.
        String time = url.getQueryParameter("time");
        assertEquals(page + "?message=" + URLEncoder.encode(json, "UTF-8") + "&sign="
                + Md5Util.md5Joined(json, time, "UTF-8") + "&time=" + time + "&app_name=" + AppConfig.appName
                + "&package_name=com.seldelin.read", url.toString());

        // alipay: the stand-in answers unpaid, the page is shown again
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Loading a blank page first lets the later check prove the page was loaded again, not
        // just left in place.
        web.loadUrl("about:blank");
        assertTrue(client.shouldOverrideUrlLoading(web, "https://mapi.alipay.com/gateway.do?order=1"));
        StubServerRule.await(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The payment attempt records vip_pay as start, even though it ends unpaid.
        assertEquals("start", SettingsManager.getInstance().getString("vip_pay"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(page));

        // weixin: the SDK finds no WeChat app and sends nothing
        ShadowToast.reset();
        web.loadUrl("about:blank");
        String payInfo = "{\"payInfo\":{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}}";
        assertTrue(client.shouldOverrideUrlLoading(web, "kfweixin://" + URLEncoder.encode(payInfo, "UTF-8")));
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(page));

        // a wap payment asks after 2 s; "支付完成" logs in again and closes the page
        client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=pp");
        assertEquals("weixin://wap/pay?prepayid=pp", shadowOf(activity).getNextStartedActivity().getDataString());
        // The balance is set before the dialog is confirmed, so the repeat login brings back 30
        // coins.
        rule.server.setBalance(USER, 0, 30);
        // Idling two seconds releases the delayed dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付完成", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The coins come from the login done after confirming, not from the stored user.
        assertEquals("30", LoginManager.getUser().coins);
    }
}
