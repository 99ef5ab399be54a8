/*
 * Fetches book data from a fixed server and turns the JSON replies into model lists for the UI.
 * Each public loader builds a JSON request on a BackgroundTasks worker and sends it through
 * requestZipped, which returns a decompressed body, or requestData, which unwraps a JSON envelope
 * and decrypts it. The loader then parses the reply into models and hands the list to the callback
 * on the main thread via RhythmApp.postToMain. A JSONException is only logged, so the callback
 * still receives whatever models were parsed before it. The static secretKey is read by decrypt
 * and createCipher, and the shared cipher field is rebuilt on every decrypt call.
 */
package com.seldelin.read.service;

import android.text.TextUtils;
import android.util.Log;

import com.missu.base.crypto.codec.ByteDecoder;
import com.missu.base.crypto.codec.KeyCodec;
import com.missu.base.listener.ModelListCallback;
import com.missu.base.listener.SortListCallback;
import com.missu.base.util.AppConfig;
import com.missu.base.util.BackgroundTasks;
import com.missu.base.util.text.TextCleaner;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.account.StringCache;
import com.seldelin.read.model.BannerModel;
import com.seldelin.read.model.ChapterModel;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.model.NovelModel;
import com.seldelin.read.model.SortModel;
import com.seldelin.read.topic.TopicModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Shared decryption engine for long payloads. decrypt replaces it through createCipher on
     * every call, and it stays null if no construction has ever succeeded.
     */
    private static ContentCipher cipher;
    /**
     * Key for every reply that goes through decrypt. createCipher always reads this field, while
     * the short-payload path uses the key passed to decrypt.
     */
    public static String secretKey = "YOUR_SECRET_KEY";
    /**
     * Paths ending in "?message=" get the encoded JSON request appended directly. Paths without it
     * are requested as they stand.
     */
    private static String novelsPath = "getNovels.action?message=";
    private static String zipNovelsPath = "getNovelsByZip.action?message=";
    private static String searchZipPath = "searchNovelsByZip.action?message=";
    private static String chaptersPath = "getChapters.action?message=";
    private static String allChaptersPath = "getAllChapters.action?message=";
    private static String sortListPath = "getSortList.action";
    private static String novelsByIdPath = "getNovelsById.action?message=";
    private static String topicListPath = "getTopicList.action";
    private static String addSubNumPath = "addSubNum.action?message=";

    /**
     * params must hold at least six entries. Fewer would throw ArrayIndexOutOfBoundsException on
     * the worker, which the JSONException handler does not catch, so the callback would never run.
     */
    public static void searchNovels(final int pageNum, final int pageSize, final ModelListCallback callback, final String... params) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Final so the main-thread Runnable can deliver it. It holds every model added
                // before any parse failure.
                final List<NovelModel> list = new ArrayList<NovelModel>();

                try {
                    // Null or empty filters are left out of the request entirely. loadNovelList
                    // and loadRecommendedNovels, by contrast, always send their keys.
                    JSONObject jsonObject = new JSONObject();

                    // sortid,fullflag,isvip,gender,keyword,topicid
                    if (!TextUtils.isEmpty(params[0]))
                        jsonObject.put("sortid", params[0]);
                    if (!TextUtils.isEmpty(params[1]))
                        jsonObject.put("fullflag", params[1]);
                    if (!TextUtils.isEmpty(params[2]))
                        jsonObject.put("isvip", params[2]);
                    if (!TextUtils.isEmpty(params[3]))
                        jsonObject.put("gender", params[3]);
                    if (!TextUtils.isEmpty(params[4]))
                        jsonObject.put("keyword", params[4]);
                    if (!TextUtils.isEmpty(params[5]))
                        jsonObject.put("topicid", params[5]);

                    jsonObject.put("pageNum", pageNum);
                    jsonObject.put("pageSize", pageSize);
                    jsonObject.put("packagename", AppConfig.packageName);

                    String url = searchZipPath;

                    // requestZipped returns "" on any failure, so the JSONObject constructor below
                    // throws and an empty list is delivered.
                    String reply = requestZipped(url, jsonObject.toString(), 0);

                    JSONObject obj = new JSONObject(reply);
                    // The "message" value is itself a JSON string, so it is parsed a second time
                    // into the array of books.
                    String bookstr = obj.getString("message");

                    JSONArray array = new JSONArray(bookstr);
                    for (int i = 0; i < array.length(); i++) {
                        NovelModel novelModel = new NovelModel();

                        JSONObject bookInfo = array.getJSONObject(i);
                        // Each getString or getInt throws JSONException when its key is absent.
                        // That ends the loop, and only the books already added reach the callback.
                        novelModel.articleid = bookInfo.getString("articleid");
                        novelModel.articlename = bookInfo.getString("articlename");
                        novelModel.cover = bookInfo.getString("cover");
                        novelModel.info = bookInfo.getString("info");
                        novelModel.info = TextCleaner.clean(novelModel.info);
                        novelModel.lastupdateChapter = bookInfo.getString("lastupdateChapter");
                        novelModel.author = bookInfo.getString("author");
                        novelModel.wordCount = bookInfo.getInt("wordCount");
                        // wordCount is turned back into a string so CountFormatter can build the
                        // display text. For example, 52000 is passed as "52000".
                        novelModel.wordCountStr = CountFormatter.formatWordCount(novelModel.wordCount + "");
                        novelModel.Sortid = bookInfo.getString("sortid");
                        novelModel.isvip = bookInfo.getString("isvip");
                        novelModel.fullflag = bookInfo.getString("fullflag");
                        novelModel.freeChapterCount = bookInfo.getInt("freeChapterCount");
                        novelModel.retained = bookInfo.getString("retained");
                        novelModel.fullScore = bookInfo.getInt("fullScore");
                        novelModel.scorerCount = bookInfo.getInt("scorerCount");
                        novelModel.subNum = bookInfo.getInt("subNum");

                        list.add(novelModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The callback runs on the main thread, and a null callback is allowed, in which
                // case the result is dropped.
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onModelListLoaded(list);
                    }
                });
            }
        });
    }

    /**
     * Fire-and-forget request with no callback. The reply is only logged, and an empty string in
     * the log means the request failed.
     */
    public static void addSubNum(final String userId, final String articleId) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userid", userId);
                    jsonObject.put("articleid", articleId);

                    String url = addSubNumPath;

                    String reply = requestZipped(url, jsonObject.toString(), 0);
                    Log.e("addSubNum_url", reply);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The topic endpoint takes no request body, so an empty message makes requestZipped leave the
     * query off. The reply is a bare JSON array, not wrapped in a "message" envelope.
     */
    public static void loadTopics(final ModelListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final List<TopicModel> list = new ArrayList<TopicModel>();
                String url = topicListPath;
                String reply = requestZipped(url, "", 0);
                try {
                    JSONArray jsonArray = new JSONArray(reply);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TopicModel entity = new TopicModel();

                        entity.topicid = jsonArray.getJSONObject(i).getInt("topicid");
                        entity.topicname = jsonArray.getJSONObject(i).getString("topicname");
                        entity.imageurl = jsonArray.getJSONObject(i).getString("imageurl");

                        list.add(entity);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onModelListLoaded(list);
                    }
                });
            }
        });
    }

    /**
     * Same as loadBanners with an empty gender value.
     */
    public static void loadDefaultBanners(SortListCallback callback) {
        loadBanners("", callback);
    }

    /**
     * chapterNum and pagesize are sent as-is to select a run of chapters. The reply nests twice:
     * "message" is a string holding an object, whose "chapters" is again a string holding the
     * array.
     */
    public static void loadChapters(final String articleId, final int chapterNum, final int pagesize, final ModelListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {

                final List<ChapterModel> list = new ArrayList<ChapterModel>();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("articleId", articleId);
                    jsonObject.put("chapterNum", chapterNum);
                    jsonObject.put("pageSize", pagesize);

                    String url = allChaptersPath;

                    String reply = requestZipped(url, jsonObject.toString(), 0);

                    JSONObject obj = new JSONObject(reply);
                    String msgObj = obj.getString("message");
                    JSONObject message = new JSONObject(msgObj);
                    String publicurl = message.getString("publicurl");
                    // This local shadows the articleId parameter, so every chapter is tagged with
                    // the id the server returned, not the one requested.
                    String articleId = message.getString("articleid");
                    JSONArray infos = new JSONArray(message.getString("chapters"));

                    for (int i = 0; i < infos.length(); i++) {

                        ChapterModel chapterModel = new ChapterModel();

                        JSONObject chapterObj = infos.getJSONObject(i);

                        chapterModel.articleid = articleId;

                        chapterModel.chapterId = chapterObj.getString("cId");
                        chapterModel.chapterName = chapterObj.getString("cName");
                        chapterModel.chapterNum = chapterObj.getInt("cNum");
                        // chapterNum and chapterorder both take cNum, so the two fields always
                        // match for chapters loaded here.
                        chapterModel.chapterorder = chapterObj.getInt("cNum");
                        chapterModel.saleprice = chapterObj.getString("sprice");
                        // Chapter file names are relative to the shared publicurl. For example,
                        // publicurl "base/" and file "12.txt" give contentUrl "base/12.txt".
                        chapterModel.contentUrl = publicurl + chapterObj.getString("file");

                        list.add(chapterModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onModelListLoaded(list);
                    }
                });
            }
        });
    }

    /**
     * Delegates with an empty gender.
     */
    public static void loadNovels(String category, int curPage, int maxResult, String sortId, String keyword, ModelListCallback callback) {
        loadNovelList(category, "", curPage, maxResult, sortId, keyword, callback);
    }


    /**
     * Requests the first page of ten "topline" books and returns them as banners with the list
     * padded at both ends. For example, a reply A, B, C yields C, A, B, C, A, which is n + 2
     * items.
     */
    public static void loadBanners(final String gender, SortListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                List<BannerModel> list = new ArrayList<BannerModel>();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("category", "topline");
                    jsonObject.put("pageNum", 1);
                    jsonObject.put("pageSize", 10);
                    jsonObject.put("gender", gender);
                    jsonObject.put("packagename", AppConfig.packageName);

                    String url = zipNovelsPath;

                    String reply = requestZipped(url, jsonObject.toString(), 0);

                    JSONObject obj = new JSONObject(reply);
                    String bookstr = obj.getString("message");

                    BannerModel endItem = new BannerModel();
                    JSONArray array = new JSONArray(bookstr);
                    // An empty reply gives an empty list with no padding, because both padding
                    // items come from array indexes that would not exist.
                    if (array.length() > 0) {

                        //先放最后一个
                        JSONObject bookInfo = array.getJSONObject(array.length() - 1);
                        endItem.novelId = bookInfo.getString("articleid");
                        endItem.imgUrl = bookInfo.getString("cover");
                        endItem.desc = bookInfo.getString("info");
                        list.add(endItem);

                        for (int i = 0; i < array.length(); i++) {

                            BannerModel bannerModel = new BannerModel();

                            bookInfo = array.getJSONObject(i);
                            bannerModel.novelId = bookInfo.getString("articleid");
                            bannerModel.imgUrl = bookInfo.getString("cover");
                            bannerModel.desc = bookInfo.getString("info");
                            list.add(bannerModel);
                        }

                        //最后放第一个
                        endItem = new BannerModel();
                        // endItem was replaced just above with a fresh object. Refilling the old
                        // one would have changed the entry already stored at index 0.
                        bookInfo = array.getJSONObject(0);
                        endItem.novelId = bookInfo.getString("articleid");
                        endItem.imgUrl = bookInfo.getString("cover");
                        endItem.desc = bookInfo.getString("info");
                        list.add(endItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Banners are delivered through onResult, not onModelListLoaded.
                        if (callback != null)
                            callback.onResult(list);


                    }
                });
            }
        });
    }

    /**
     * Every filter key is always sent, with isvip fixed to an empty string. Empty category, sortid
     * or keyword values therefore reach the server as empty strings.
     */
    public static void loadNovelList(final String category, final String gender, final int curPage, final int maxResult, final String sortId, final String keyword, final ModelListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final List<NovelModel> list = new ArrayList<NovelModel>();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("category", category);
                    jsonObject.put("sortid", sortId);
                    jsonObject.put("isvip", "");
                    jsonObject.put("gender", gender);
                    jsonObject.put("keyword", keyword);
                    jsonObject.put("pageNum", curPage);
                    jsonObject.put("pageSize", maxResult);
                    jsonObject.put("packagename", AppConfig.packageName);

                    // Shares the endpoint with loadBanners and loadRecommendedNovels, and differs
                    // only in the request keys.
                    String url = zipNovelsPath;

                    String reply = requestZipped(url, jsonObject.toString(), 0);

                    JSONObject obj = new JSONObject(reply);
                    String bookstr = obj.getString("message");

                    JSONArray array = new JSONArray(bookstr);

                    for (int i = 0; i < array.length(); i++) {
                        NovelModel novelModel = new NovelModel();

                        JSONObject bookInfo = array.getJSONObject(i);
                        novelModel.articleid = bookInfo.getString("articleid");
                        novelModel.articlename = bookInfo.getString("articlename");
                        novelModel.cover = bookInfo.getString("cover");
                        novelModel.info = bookInfo.getString("info");
                        novelModel.info = TextCleaner.clean(novelModel.info);
                        novelModel.lastupdateChapter = bookInfo.getString("lastupdateChapter");
                        novelModel.author = bookInfo.getString("author");
                        novelModel.wordCount = bookInfo.getInt("wordCount");
                        novelModel.wordCountStr = CountFormatter.formatWordCount(novelModel.wordCount + "");
                        novelModel.Sortid = bookInfo.getString("sortid");
                        novelModel.isvip = bookInfo.getString("isvip");
                        novelModel.fullflag = bookInfo.getString("fullflag");
                        novelModel.freeChapterCount = bookInfo.getInt("freeChapterCount");
                        novelModel.retained = bookInfo.getString("retained");
                        novelModel.fullScore = bookInfo.getInt("fullScore");
                        novelModel.scorerCount = bookInfo.getInt("scorerCount");
                        novelModel.subNum = bookInfo.getInt("subNum");
                        list.add(novelModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onModelListLoaded(list);
                    }
                });
            }
        });
    }

    /**
     * Like loadNovelList but also sends subnum under the key "like". It catches every Exception,
     * so runtime errors during parsing also end with the partial list being delivered.
     */
    public static void loadRecommendedNovels(final String gender, final String subnum, final String category, final int curPage, final int maxResult, final String sortId, final String keyword, final ModelListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final List<NovelModel> list = new ArrayList<NovelModel>();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("category", category);
                    jsonObject.put("sortid", sortId);
                    jsonObject.put("keyword", keyword);
                    jsonObject.put("pageNum", curPage);
                    jsonObject.put("pageSize", maxResult);
                    jsonObject.put("like", subnum);
                    jsonObject.put("gender", gender);
                    jsonObject.put("isvip", "");
                    jsonObject.put("packagename", AppConfig.packageName);

                    String url = zipNovelsPath;

                    String reply = requestZipped(url, jsonObject.toString(), 0);

                    JSONObject obj = new JSONObject(reply);
                    String bookstr = obj.getString("message");

                    JSONArray array = new JSONArray(bookstr);

                    for (int i = 0; i < array.length(); i++) {
                        NovelModel novelModel = new NovelModel();

                        JSONObject bookInfo = array.getJSONObject(i);
                        novelModel.articleid = bookInfo.getString("articleid");
                        novelModel.articlename = bookInfo.getString("articlename");
                        novelModel.cover = bookInfo.getString("cover");
                        novelModel.info = bookInfo.getString("info");
                        novelModel.info = TextCleaner.clean(novelModel.info);
                        novelModel.lastupdateChapter = bookInfo.getString("lastupdateChapter");
                        novelModel.author = bookInfo.getString("author");
                        novelModel.wordCount = bookInfo.getInt("wordCount");
                        novelModel.wordCountStr = CountFormatter.formatWordCount(novelModel.wordCount + "");
                        novelModel.Sortid = bookInfo.getString("sortid");
                        novelModel.isvip = bookInfo.getString("isvip");
                        novelModel.fullflag = bookInfo.getString("fullflag");
                        novelModel.freeChapterCount = bookInfo.getInt("freeChapterCount");
                        novelModel.retained = bookInfo.getString("retained");
                        novelModel.fullScore = bookInfo.getInt("fullScore");
                        novelModel.scorerCount = bookInfo.getInt("scorerCount");
                        novelModel.subNum = bookInfo.getInt("subNum");
                        list.add(novelModel);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onModelListLoaded(list);
                    }
                });
            }

        });
    }

    /**
     * Looks up current data for saved books through the encrypted requestData path. Only articleid
     * and lastupdateChapter are filled in the returned models.
     */
    public static void loadNovelsByIds(final List<NovLibModel> databaseInfos, final SortListCallback callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {

                List<NovelModel> list = new ArrayList<NovelModel>();

                try {
                    JSONArray jsonArray = new JSONArray();

                    for (int a = 0; a < databaseInfos.size(); a++) {
                        // Only the first 15 saved books are sent. With 20 entries the loop still
                        // runs 20 times, but the array gets 15 objects.
                        if (a < 15) {
                            JSONObject jsonObject = new JSONObject();
                            // An entry with an empty id still adds an empty object, so the array
                            // keeps one slot per entry among the first 15.
                            if (!TextUtils.isEmpty(databaseInfos.get(a).articleId)) {
                                jsonObject.put("articleid", databaseInfos.get(a).articleId);
                            }
                            jsonArray.put(jsonObject);
                        }
                    }
                    // requestData hands back decrypted plaintext, which is parsed straight into an
                    // array with no "message" envelope.
                    String reply = requestData(novelsByIdPath, jsonArray.toString(), 0);

                    JSONArray array = new JSONArray(reply);

                    for (int i = 0; i < array.length(); i++) {

                        NovelModel novelModel = new NovelModel();

                        JSONObject bookInfo = array.getJSONObject(i);

                        novelModel.articleid = bookInfo.getString("articleid");
                        novelModel.lastupdateChapter = bookInfo.getString("lastupdateChapter");

                        list.add(novelModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onResult(list);
                    }
                });
            }
        });
    }


    /**
     * Sends a GET to the base URL plus path, with the encoded message appended only when it is
     * non-empty. A 200 reply body is decompressed with ZipUtil and returned as text, and any other
     * status gives "". callers start current at 0.
     */
    private static String requestZipped(String url, String message, int current) {
        String src = !TextUtils.isEmpty(message) ? "http://books.example/" + url + MessageEncoder.getInstance().encode(message) : "http://books.example/" + url;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(src);
            httpGet.setHeader("User-Agent", AppConfig.userAgent);
            //设置超时
            client.getParams().setParameter("http.connection.timeout", 6000);
            client.getParams().setParameter("http.socket.timeout", 6000);
            // Automatic retries are switched off, so every retry comes from the current counter
            // below.
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                bytes = ZipUtil.decompress(bytes);
                // The decompressed bytes are decoded with the platform default charset, not an
                // explicit one.
                src = new String(bytes);
            } else {
                src = "";
            }
            client.getConnectionManager().shutdown();

            return src;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AllchapterIOException", "/");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            // current starts at 0, so failures on attempts 0 and 1 retry, and the third failure
            // returns "". That makes at most three requests.
            if (++current == 3) {
                return "";
            } else {
                return requestZipped(url, message, current);
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends the encoded message, which is always appended, even when empty. A 200 reply is read as
     * UTF-8 JSON; its "message" is URL-decoded and then decrypted with secretKey. A non-200 reply
     * returns the initial "".
     */
    public static String requestData(String url, String message, int current) {

        String dest = "";
        String src = "http://books.example/" + url + MessageEncoder.getInstance().encode(message);

        DefaultHttpClient client = new DefaultHttpClient();

        try {

            HttpGet httpGet = new HttpGet(src);
            httpGet.setHeader("User-Agent", AppConfig.userAgent);

            //设置超时
            client.getParams().setParameter("http.connection.timeout", 6000);
            client.getParams().setParameter("http.socket.timeout", 6000);

            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                dest = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                // A 200 reply with an empty body counts as a failure and uses the same
                // three-attempt counter as the exception paths.
                if (TextUtils.isEmpty(dest)) {
                    if (++current == 3) {
                        return "";
                    } else {
                        return requestData(url, message, current);
                    }
                } else {
                    JSONObject obj = new JSONObject(dest);
                    dest = obj.getString("message");
                    // The encrypted payload sits URL-encoded inside the JSON string, so it must be
                    // decoded before decrypt sees it.
                    dest = URLDecoder.decode(dest, HTTP.UTF_8);
                    dest = decrypt(dest, secretKey);
                }
            }

            client.getConnectionManager().shutdown();
        } catch (NoHttpResponseException | SocketTimeoutException e) {

            e.printStackTrace();
            if (++current == 3) {
                return "";
            } else {
                return requestData(url, message, current);
            }
        } catch (Exception e) {
            // JSON, decoding and decryption errors land here too, so a reply that fails to decrypt
            // is requested again, up to the same three attempts.
            e.printStackTrace();
            if (++current == 3) {
                return "";
            } else {
                return requestData(url, message, current);
            }
        } finally {
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        return dest;
    }

    /**
     * Loads the category list in a single attempt with the client's default timeouts and no retry.
     * Each sort id is recorded with its name in StringCache, and then the callback is invoked with
     * the list.
     */
    public static void loadSortList(final SortListCallback callback) {
        BackgroundTasks.execute(new Runnable() {

            @Override
            public void run() {
                final List<SortModel> list = new ArrayList<SortModel>();
                // dest keeps the value of the last step that finished. When the status is not 200
                // it stays "".
                String dest = "", src = "http://books.example/" + sortListPath;
                HttpGet httpGet = new HttpGet(src);
                httpGet.setHeader("User-Agent", AppConfig.userAgent);

                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse httpResp = httpClient.execute(httpGet);
                    if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        dest = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
                        JSONObject jsonObj = new JSONObject(dest);
                        dest = jsonObj.getString("message");
                        dest = URLDecoder.decode(dest, HTTP.UTF_8);
                        dest = decrypt(dest, secretKey);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                httpClient.getConnectionManager().shutdown();
                try {
                    // Parsing runs even after a failed fetch. An empty dest throws JSONException
                    // here, so the callback gets an empty list.
                    JSONArray jsonArray = new JSONArray(dest);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SortModel entity = new SortModel();
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        entity.sortCount = jObj.getString("sortCount");
                        entity.sortName = jObj.getString("sortName");
                        entity.sortId = jObj.getString("sortid");
                        entity.superSortName = jObj.getString("superSortName");
                        list.add(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Cache entries are written on the main thread before the callback runs,
                        // so code reached from the callback can look up names by sort id.
                        for (SortModel sort : list)
                            StringCache.values.put(sort.sortId, sort.sortName);
                        if (callback != null)
                            callback.onResult(list);
                    }
                });
            }
        });
    }

    /**
     * Synchronized on the ApiClient class. It builds a new ContentCipher from the UTF-8 bytes of
     * secretKey. If construction throws, the field keeps its previous value, which is returned and
     * may be null.
     */
    private static synchronized ContentCipher createCipher() {
        try {
            cipher = new ContentCipher(secretKey.getBytes(HTTP.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }


    /**
     * Shared KeyCodec instance used by decrypt for short payloads.
     */
    private static KeyCodec codec = new KeyCodec();

    /**
     * Returns "" when either argument is null. Both branches first turn the text into bytes with
     * ByteDecoder and read the result as UTF-8. The 1024 threshold counts characters of the
     * encoded text: 1023 characters take the codec path, and 1024 take the cipher.
     */
    public static String decrypt(String code, String secretKey) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {

        String message = "";
        // The cipher is rebuilt on every call, even when the short-payload path will not use it.
        cipher = createCipher();

        if (secretKey != null && code != null) {
            // short payloads use the key codec, longer ones the cipher
            if (code.length() < 1024) {
                // This branch uses the secretKey argument, not the static field. A caller passing
                // a different key changes only short-payload results.
                byte[] secretBytes = secretKey.getBytes(HTTP.UTF_8);
                byte[] dest = ByteDecoder.decode(code);
                byte[] result = codec.decrypt(secretBytes, dest, 0);
                message = new String(result, HTTP.UTF_8);
            } else {
                byte[] dest = ByteDecoder.decode(code);
                byte[] temp = cipher.decryptBytes(dest);
                message = new String(temp, HTTP.UTF_8);
            }
        }
        return message;

    }


    /**
     * Same request as requestData, but the body is returned raw, with no JSON unwrapping or
     * decryption. A non-200 reply gives "". Every exception is retried, up to three attempts in
     * all.
     */
    public static String fetchRaw(String url, String message, int current) {

        String src, dest = "";

        src = "http://books.example/" + url + MessageEncoder.getInstance().encode(message);

        DefaultHttpClient client = new DefaultHttpClient();

        try {

            HttpGet httpGet = new HttpGet(src);
            httpGet.setHeader("User-Agent", AppConfig.userAgent);


            //设置超时
            client.getParams().setParameter("http.connection.timeout", 6000);
            client.getParams().setParameter("http.socket.timeout", 6000);

            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));


            HttpResponse httpResp = client.execute(httpGet);
            if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                dest = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
            }

            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            if (++current == 3) {
                return "";
            } else {
                return fetchRaw(url, message, current);
            }
        } finally {
            client.getConnectionManager().shutdown();
        }

        // A body of exactly "sign invalid!" is retried on the same counter as exceptions. Starting
        // at 0, a third such reply returns "".
        if (dest.equals("sign invalid!"))
            return ++current == 3 ? "" : fetchRaw(url, message, current);

        return dest;
    }
}
