/*
 * Drives UserApi's calls against the server that StubServerRule starts and checks both what the
 * app sends and what later calls read back. Callback-style calls are turned into values with
 * Reply, whose get() runs the main looper until the callback fires. Calls without a callback are
 * checked by waiting for the server's recorded request bodies and parsing them as JSON. Several
 * tests chain calls, so that an edit, a purchase or a task report shows in a later login, task
 * list or record list; this relies on the rule giving each test a fresh server.
 */
package com.seldelin.read.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldelin.read.model.MissUser;
import com.seldelin.read.testutil.StubServerRule;
import com.seldelin.read.testutil.StubServerRule.Reply;
import com.seldelin.read.welfare.WelfareTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    private static final String PHONE = "13800000001";

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Logs in and returns the callback's value as a MissUser; a reply of any other type fails here
     * with a ClassCastException.
     */
    private static MissUser login(String name, String type) {
        Reply<Object> reply = new Reply<>();
        UserApi.login(name, "ch", type, reply::set);
        return (MissUser) reply.get();
    }

    /**
     * Reads the JSON reply's "code" field; in these tests "0" means the server carried out the
     * action and "1" that it refused.
     */
    private static String code(String reply) throws Exception {
        return new JSONObject(reply).getString("code");
    }

    /**
     * A task counts as done once its userTaskId is non-empty, which is how the asserts below read
     * this list.
     */
    private static List<WelfareTask> newUserTasks(String name) {
        Reply<List<WelfareTask>> reply = new Reply<>();
        UserApi.getNewUserTasks(name, reply::set);
        return reply.get();
    }

    private static List<WelfareTask> normalTasks(String name) {
        Reply<List<WelfareTask>> reply = new Reply<>();
        UserApi.getNormalTasks(name, reply::set);
        return reply.get();
    }

    @Test
    public void hotWordsListTheServersWordsAndASearchedWordIsSent() throws Exception {
        Reply<List<String>> words = new Reply<>();
        UserApi.getHotWords(words::set);
        assertEquals(Arrays.asList("青锋", "长安", "锦书", "雾港"), words.get());
        UserApi.saveHotWord("雾港旧案", "温岚");
        // saveHotWord takes no callback, so the test waits until the server has recorded exactly
        // one request before reading its body.
        StubServerRule.await(() -> rule.server.requests("saveHotWord.action").size() == 1);
        JSONObject sent = new JSONObject(rule.server.requests("saveHotWord.action").get(0));
        assertEquals("雾港旧案", sent.getString("articlename"));
        assertEquals("温岚", sent.getString("keyword"));
    }

    @Test
    public void recordHitReportsEachBookOnce() throws Exception {
        UserApi.recordHit("1001");
        UserApi.recordHit("1001");
        UserApi.recordHit("1002");
        // the repeat is dropped at once: only the two books' reports arrive
        StubServerRule.await(() -> rule.server.requests("addHitNum.action").size() >= 2);
        List<String> ids = new ArrayList<String>();
        for (String sent : rule.server.requests("addHitNum.action")) {
            ids.add(new JSONObject(sent).getString("articleid"));
        }
        // Reports may arrive in any order, so the ids are sorted first; a second report for 1001
        // would lengthen the list and fail the comparison.
        Collections.sort(ids);
        assertEquals(Arrays.asList("1001", "1002"), ids);
    }

    @Test
    public void profileEditsShowAtTheNextLogin() {
        Reply<String> edited = new Reply<>();
        // Both edits answer "success!", and the login afterwards reads the stored profile back, so
        // any field that was not saved fails an assert below. The sex goes in as the int 2 and
        // comes back as the string "2".
        UserApi.editUserInfo("3", PHONE, "小林", 2, "2000-01-01", "杭州", edited::set);
        assertEquals("success!", edited.get());
        Reply<String> photo = new Reply<>();
        UserApi.uploadUserPhoto(PHONE, "http://books.example/covers/me.png", photo::set);
        assertEquals("success!", photo.get());
        MissUser user = login(PHONE, "mobile");
        assertEquals("小林", user.nickName);
        assertEquals("2", user.sex);
        assertEquals("杭州", user.city);
        assertEquals("http://books.example/covers/me.png", user.photo);
    }

    @Test
    public void saveReadingRecordSendsTheChapter() throws Exception {
        UserApi.saveReadingRecord(PHONE, "1001", "1001003");
        StubServerRule.await(() -> rule.server.requests("readingRecord.action").size() == 1);
        JSONObject sent = new JSONObject(rule.server.requests("readingRecord.action").get(0));
        assertEquals(PHONE, sent.getString("username"));
        assertEquals("1001003", sent.getString("chapterid"));
    }

    @Test
    public void reportFirstBookshelfDoesItsTask() {
        Reply<String> reply = new Reply<>();
        UserApi.reportFirstBookshelf(PHONE, reply::set);
        assertEquals("success!", reply.get());
        // The second new-user task now carries a userTaskId, which marks it done.
        assertFalse(newUserTasks(PHONE).get(1).userTaskId.isEmpty());
    }

    @Test
    public void shareAndReadingReportsDoTodaysTasks() {
        Reply<String> shared = new Reply<>();
        UserApi.reportNormalShare(PHONE, shared::set);
        assertEquals("success!", shared.get());
        // Sharing completes only the first daily task; the second stays open until
        // claimReadingTickets reports the reading.
        List<WelfareTask> tasks = normalTasks(PHONE);
        assertEquals("每日分享", tasks.get(0).taskName);
        assertFalse(tasks.get(0).userTaskId.isEmpty());
        assertTrue(tasks.get(1).userTaskId.isEmpty());
        Reply<String> read = new Reply<>();
        UserApi.claimReadingTickets(PHONE, read::set);
        assertEquals("success!", read.get());
        assertFalse(normalTasks(PHONE).get(1).userTaskId.isEmpty());
    }

    @Test
    public void ticketsBuyAChapterOnlyOnceGrantedAndThePurchaseIsRecorded() throws Exception {
        Reply<String> unpaid = new Reply<>();
        // With no tickets the chapter is unbought (code 1), and spending 10 tickets is refused
        // with code 1 too.
        UserApi.checkChapter(PHONE, "1001026", "1001", unpaid::set);
        assertEquals("1", code(unpaid.get()));
        Reply<String> refused = new Reply<>();
        UserApi.minusTickets(PHONE, "10", "1001026", "青锋问道第二十六章", refused::set);
        assertEquals("1", code(refused.get()));
        // The arguments are tickets then coins: 30 tickets, and spending 10 of them leaves the 20
        // that the next login reports.
        rule.server.setBalance(PHONE, 30, 0);
        Reply<String> bought = new Reply<>();
        UserApi.minusTickets(PHONE, "10", "1001026", "青锋问道第二十六章", bought::set);
        assertEquals("0", code(bought.get()));
        assertEquals("20", login(PHONE, "mobile").tickets);
        Reply<String> paid = new Reply<>();
        UserApi.checkChapter(PHONE, "1001026", "1001", paid::set);
        assertEquals("0", code(paid.get()));
        // The purchase comes back as a WelfareTask whose taskName holds the chapter title and
        // whose amount holds the tickets spent.
        Reply<List<WelfareTask>> records = new Reply<>();
        UserApi.getPayRecords(PHONE, records::set);
        assertEquals(1, records.get().size());
        assertEquals("青锋问道第二十六章", records.get().get(0).taskName);
        assertEquals("10", records.get().get(0).amount);
    }

    @Test
    public void minusCoinsSpendsTheCoins() throws Exception {
        // 15 coins minus the 10 spent leaves 5, read back through a fresh login.
        rule.server.setBalance(PHONE, 0, 15);
        Reply<String> reply = new Reply<>();
        UserApi.minusCoins(PHONE, "10", "1001027", "青锋问道第二十七章", reply::set);
        assertEquals("0", code(reply.get()));
        assertEquals("5", login(PHONE, "mobile").coins);
    }
}
