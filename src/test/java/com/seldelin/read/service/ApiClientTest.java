/*
 * Robolectric tests of ApiClient against the data served by StubServerRule: searching, channel
 * listing, banners, chapter lists, chapter download, topics, categories, shelf lookups, message
 * decryption and retries. Each call reports through a callback; Reply keeps the value and get
 * returns it, so tests read results in line. The last two tests stop the stub server, one to check
 * empty results once retries run out, the other to put its own HttpServer on the port and count
 * the tries.
 */
package com.seldelin.read.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.missu.base.db.BaseOrmModel;
import com.missu.base.util.GlobalData;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.model.BannerModel;
import com.seldelin.read.model.ChapterModel;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.model.SortModel;
import com.seldelin.read.net.ChapterDownloader;
import com.seldelin.read.testutil.StubServerRule;
import com.seldelin.read.testutil.StubServerRule.Reply;
import com.seldelin.read.topic.TopicModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * A new rule per test; two tests stop its server and one replaces it.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Casts each item to NovelModel, so it fails on any other model type.
     */
    private static List<String> ids(List<? extends BaseOrmModel> novels) {
        List<String> ids = new ArrayList<String>();
        for (BaseOrmModel m : novels) {
            ids.add(((NovelModel) m).articleid);
        }
        return ids;
    }

    @Test
    public void searchNovelsMatchesTheKeywordInTitles() {
        Reply<List<? extends BaseOrmModel>> reply = new Reply<>();
        // The keyword is the fifth of the six trailing string arguments; two titles match, in the
        // order the server returns them.
        ApiClient.searchNovels(1, 20, reply::set, "", "", "", "", "长", "");
        List<? extends BaseOrmModel> novels = reply.get();
        assertEquals(Arrays.asList("1004", "1003"), ids(novels));
        NovelModel n = (NovelModel) novels.get(0);
        assertEquals("烽烟长安", n.articlename);
        assertEquals("56.4万字", n.wordCountStr);
        // lastupdateChapter joins chapter id, order and title with vertical bars.
        assertEquals("1004003|3|第三章 夜审", n.lastupdateChapter);
    }

    @Test
    public void loadNovelListPagesOneChannel() {
        Reply<List<? extends BaseOrmModel>> reply = new Reply<>();
        // The second page of size 3 in channel 1 holds a single novel.
        ApiClient.loadNovelList("", "1", 2, 3, "", "", reply::set);
        assertEquals(Arrays.asList("1003"), ids(reply.get()));
    }

    @Test
    public void bannersWrapAroundAndFollowTheChannel() {
        Reply<List<BannerModel>> all = new Reply<>();
        ApiClient.loadDefaultBanners(all::set);
        // The default banners list all six.
        assertEquals(6, all.get().size());
        Reply<List<BannerModel>> female = new Reply<>();
        ApiClient.loadBanners("0", female::set);
        List<String> ids = new ArrayList<String>();
        for (BannerModel b : female.get()) {
            ids.add(b.novelId);
        }
        // Channel 0 has two banner novels yet four entries come back, repeating in the same order.
        assertEquals(Arrays.asList("2003", "2001", "2003", "2001"), ids);
    }

    @Test
    public void loadChaptersStartsAfterTheGivenChapter() {
        Reply<List<? extends BaseOrmModel>> reply = new Reply<>();
        // The start is exclusive: start 24 and count 3 give chapters 25 to 27, so item 1 is
        // chapter 26.
        ApiClient.loadChapters("1001", 24, 3, reply::set);
        List<? extends BaseOrmModel> list = reply.get();
        assertEquals(3, list.size());
        ChapterModel c = (ChapterModel) list.get(1);
        assertEquals("1001026", c.chapterId);
        assertEquals(26, c.chapterorder);
        assertEquals("10", c.saleprice);
        assertEquals("http://books.example/chapters/1001/26.txt", c.contentUrl);
        // Chapter 25 is free, while 26 costs 10.
        assertEquals("0", ((ChapterModel) list.get(0)).saleprice);
    }

    @Test
    public void chapterContentUrlDownloadsAsText() throws Exception {
        Reply<List<? extends BaseOrmModel>> chapters = new Reply<>();
        ApiClient.loadChapters("2003", 0, 100, chapters::set);
        ChapterModel first = (ChapterModel) chapters.get().get(0);
        Reply<Object> done = new Reply<>();
        // The callback result 0 is what the test expects on completion.
        ChapterDownloader.downloadText(first, 1, done::set);
        assertEquals("0", done.get());
        // The text is written to contentPath, the novel id, then the order passed in as the file
        // name.
        List<String> lines = Files.readAllLines(new File(GlobalData.contentPath + "2003/1.txt").toPath());
        assertTrue(lines.get(0).startsWith("　　林晴在气象台实习的第一周"));
    }

    @Test
    public void loadTopicsListsTheTopics() {
        Reply<List<? extends BaseOrmModel>> reply = new Reply<>();
        ApiClient.loadTopics(reply::set);
        TopicModel t = (TopicModel) reply.get().get(1);
        assertEquals(3, reply.get().size());
        assertEquals(2, t.topicid);
        // Topics come back in id order, so item 1 is topic 2.
        assertEquals("远方与海", t.topicname);
    }

    @Test
    public void loadSortListCountsTheNovelsOfEachCategory() {
        Reply<List<SortModel>> reply = new Reply<>();
        ApiClient.loadSortList(reply::set);
        List<SortModel> sorts = reply.get();
        assertEquals(6, sorts.size());
        assertEquals("古言", sorts.get(3).sortName);
        assertEquals("2", sorts.get(3).sortCount);
        assertEquals("古装", sorts.get(3).superSortName);
        // Loading the sorts also fills StringCache.values, mapping each sort id to its name.
        assertEquals("古言", StringCache.values.get(sorts.get(3).sortId));
    }

    @Test
    public void loadNovelsByIdsTellsTheLatestChapters() {
        List<NovLibModel> shelf = new ArrayList<NovLibModel>();
        for (String id : new String[]{"1001", "2002"}) {
            NovLibModel m = new NovLibModel();
            m.articleId = id;
            shelf.add(m);
        }
        Reply<List<NovelModel>> reply = new Reply<>();
        ApiClient.loadNovelsByIds(shelf, reply::set);
        // Results keep the shelf's order: 1001 first, then 2002.
        assertEquals("1001030|30|第三十章 北上", reply.get().get(0).lastupdateChapter);
        assertEquals("2002003|3|第三章 梨树", reply.get().get(1).lastupdateChapter);
    }

    @Test
    public void decryptReadsShortMessagesWithTheKeyCodecAndLongOnesWithTheCipher() throws Exception {
        String sealed = StubServer.seal("{\"sortid\":\"1\"}");
        // A short message stays under 1024 characters and goes through the key codec path.
        assertTrue(sealed.length() < 1024);
        assertEquals("{\"sortid\":\"1\"}", ApiClient.decrypt(sealed, ApiClient.secretKey));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("章节").append(i);
        }
        sealed = StubServer.seal(text.toString());
        // 300 repeats make the sealed text at least 1024 characters, which selects the cipher
        // path.
        assertTrue(sealed.length() >= 1024);
        assertEquals(text.toString(), ApiClient.decrypt(sealed, ApiClient.secretKey));
    }

    @Test
    public void withTheServerDownTheRetriesEndEmpty() {
        rule.server.stop();
        // With nothing listening, fetchRaw returns an empty string once its retries are used up.
        assertEquals("", ApiClient.fetchRaw("getVerifyCode.action?message=", "{}", 0));
        NovLibModel m = new NovLibModel();
        m.articleId = "1001";
        Reply<List<NovelModel>> reply = new Reply<>();
        ApiClient.loadNovelsByIds(Arrays.asList(m), reply::set);
        // The callback gets an empty list, not null.
        assertTrue(reply.get().isEmpty());
    }

    @Test
    public void aSignTheServerKeepsRejectingIsTriedThreeTimes() throws Exception {
        rule.server.stop();
        AtomicInteger asked = new AtomicInteger();
        // With the stub stopped, this server binds loopback port 80 so ApiClient's requests reach
        // the handler below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = "sign invalid!".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertEquals("", ApiClient.fetchRaw("getVersion.action?message=", "{}", 0));
            // Every answer is the rejection body, so fetchRaw asks exactly three times and then
            // returns an empty string.
            assertEquals(3, asked.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
