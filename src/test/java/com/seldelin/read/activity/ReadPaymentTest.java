/*
 * Robolectric tests of the reader's payment panel for chapter 26 of novel 1001, reusing
 * ReadActivityTest's static helpers to open the reader. setUp turns the payment check on, starts
 * as a guest and fetches the chapter's id and price through ApiClient. Each test then varies the
 * account (guest, logged in with no balance, logged in with granted tickets) or how the chapter is
 * reached, and checks the panel, the button label and which server actions were requested.
 */
package com.seldelin.read.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.missu.base.db.BaseOrmModel;
import com.missu.base.manager.SettingsManager;
import com.missu.base.util.BookFileUtil;
import com.missu.base.util.BookUtil;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.db.DbHelper;
import com.seldelin.read.model.ChapterModel;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.model.OrderModel;
import com.seldelin.read.service.ApiClient;
import com.seldelin.read.testutil.StubServerRule;
import com.seldelin.read.testutil.StubServerRule.Reply;
import com.seldelin.read.view.readview.BaseReadView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

/** Chapter 26 of novel 1001 costs 10; the payment check is on ("check_info" set here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadPaymentTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private String chapterId;

    @Before
    public void setUp() {
        // Set before any screen opens, so the reader applies the check from its first page.
        SettingsManager.getInstance().putString("check_info", "1");
        LoginManager.setLoginType("");
        LoginManager.saveUser(new MissUser());
        Reply<List<? extends BaseOrmModel>> reply = new Reply<>();
        // loadChapters starts after the given order, so start 25 and count 1 give chapter 26; its
        // price of 10 is what the balance arithmetic below relies on.
        ApiClient.loadChapters("1001", 25, 1, reply::set);
        ChapterModel chapter = (ChapterModel) reply.get().get(0);
        assertEquals("10", chapter.saleprice);
        chapterId = chapter.chapterId;
    }

    /**
     * Saves a phone-type user with this phone as userName, then runs the login flow.
     */
    private static void logIn(String phone) {
        MissUser user = new MissUser();
        user.userName = phone;
        LoginManager.setLoginType("phone");
        LoginManager.saveUser(user);
        Reply<String> reply = new Reply<>();
        LoginManager.login((type, code) -> reply.set(type + code));
        // The callback's type and code are joined, so the expected result is type phone with code
        // 1.
        assertEquals("phone1", reply.get());
    }

    private ReadActivity openPaidChapter() {
        ReadActivity reader = ReadActivityTest.open(ReadActivityTest.intent(ReadActivityTest.novel("1001"), chapterId));
        // The first page of chapter 26 must render even while the panel covers it.
        ReadActivityTest.showsStartOf(ReadActivityTest.page(reader), 26);
        return reader;
    }

    @Test
    public void aGuestGetsTheLoginPanel() {
        ReadActivity reader = openPaidChapter();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.chappaypop).getVisibility());
        TextView button = reader.findViewById(R.id.btn_pay_chap);
        // A guest sees the login label, and the button opens LoginActivity.
        assertEquals("登录/注册", button.getText().toString());
        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithNoBalanceGetsThePayPanel() {
        logIn("13800000021");
        ReadActivity reader = openPaidChapter();
        // The panel appears only after the balance check answers, hence the wait.
        StubServerRule.await(() -> reader.findViewById(R.id.chappaypop).getVisibility() == View.VISIBLE);
        assertEquals("充值并购买", ((TextView) reader.findViewById(R.id.btn_pay_chap)).getText().toString());
        // One checkChapter request and no minusTickets request: with no balance nothing is spent
        // and the top-up label is offered.
        assertEquals(1, rule.server.requests("checkChapter.action").size());
        assertEquals(0, rule.server.requests("minusTickets.action").size());
    }

    @Test
    public void grantedTicketsBuyTheChapter() {
        // The phone is given a balance of 15 before login.
        rule.server.setBalance("13800000022", 15, 0);
        logIn("13800000022");
        ReadActivity reader = openPaidChapter();
        // Buying the 10-ticket chapter leaves 5 tickets on the stored user.
        StubServerRule.await(() -> "5".equals(LoginManager.getUser().tickets));
        assertEquals(View.GONE, reader.findViewById(R.id.chappaypop).getVisibility());
        assertFalse(reader.isFinishing());
        // One OrderModel is saved whose orderID is the phone, an underscore and the chapter id,
        // and the reader stays open with the panel hidden.
        assertEquals(1, DbHelper.query(Collections.<String, Object>singletonMap("orderID", "13800000022_" + chapterId), OrderModel.class).size());
        assertEquals(1, rule.server.requests("minusTickets.action").size());
    }

    @Test
    public void aTurnIntoAChapterStillLoadingShowsThePanelOnceItOpens() {
        Reply<List<? extends BaseOrmModel>> reply = new Reply<>();
        // Start 24 gives chapter 25, the one before the paid chapter.
        ApiClient.loadChapters("1001", 24, 1, reply::set);
        ReadActivity reader = ReadActivityTest.open(ReadActivityTest.intent(ReadActivityTest.novel("1001"), ((ChapterModel) reply.get().get(0)).chapterId));
        BaseReadView view = ReadActivityTest.page(reader);
        StubServerRule.await(() -> BookUtil.getChapterContent("1001", 26) != null);
        // Chapter 26 is preloaded while reading 25; deleting its file makes the turn load it
        // again.
        assertTrue(BookFileUtil.getChapterFile("1001", 26).delete());
        int end = BookUtil.getChapterContent("1001", 25).length();
        // Taps until the page ends at chapter 25's full length, at most 30 times, then once more
        // into chapter 26.
        for (int i = 0; i < 30 && view.getReadPos()[2] < end; i++) {
            ReadActivityTest.tap(view, 0.9f);
        }
        ReadActivityTest.tap(view, 0.9f);
        // Right after the turn the chapter is still loading, so the panel is hidden; it must
        // appear once the chapter opens.
        assertEquals(View.GONE, reader.findViewById(R.id.chappaypop).getVisibility());
        StubServerRule.await(() -> reader.findViewById(R.id.chappaypop).getVisibility() == View.VISIBLE);
        ReadActivityTest.showsStartOf(view, 26);
    }
}
