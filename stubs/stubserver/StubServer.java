/*
 * Stands in for the app's servers, which are not reachable here: books.example (ApiClient,
 * UserApi, the version check) and api2.novelapp.example (hot words). One HTTP server on
 * 127.0.0.1:80 (stubs/hosts points the names there) answering from stubs/stubserver/catalog.json,
 * in the app's protocol: requests carry message=<URL-safe Base64 of the JSON>; *ByZip replies are
 * GZIP-compressed; ciphered replies are {"message": URL-encoded Base64 of RC4 under the shared key,
 * or of AES/ECB/PKCS5 (key: first 16 bytes of SHA-256 of the shared key) once the RC4 text would
 * reach 1024 characters}. Users, balances, sign-ins, tasks and purchases are kept in memory.
 * Start: main(), or new StubServer().start() / stop() from a test.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Answers the app's HTTP requests from an in-memory copy of the catalog file, which the
 * constructor reads by a path relative to the working folder. handle routes each request by its
 * path. Paths ending in .png get a generated cover, paths under /chapters/ get a chapter's text,
 * and any other path goes to answer by its last segment. answer logs the decoded message= JSON for
 * requests(), reads and changes the catalog and the user, code and purchase state, and replies as
 * plain text, GZIP or sealed JSON. answer, chapterText and the public setters synchronize on the
 * server, so requests on the pool threads and calls from a test do not interleave. start must run
 * before any request; stop closes the server and its threads.
 */
public class StubServer implements HttpHandler {

    /** The shared key of the ciphered replies: the app's ApiClient.secretKey. */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final JSONObject catalog;
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, List<String>> requests = new HashMap<String, List<String>>();
    private final List<JSONObject> purchases = new ArrayList<JSONObject>();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;

    /** The last code getVerifyCode issued (it is also printed, as an SMS would bring it). */
    public volatile String lastVerifyCode;

    /** Reads stubs/stubserver/catalog.json (run from the project's root). */
    public StubServer() throws IOException {
        catalog = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/catalog.json")), UTF8));
    }

    public static void main(String[] args) throws IOException {
        new StubServer().start();
        System.out.println("stand-in server on 127.0.0.1:80 for books.example and api2.novelapp.example");
    }

    public synchronized StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Sets a user's balances (the user is created when unknown). */
    public synchronized void setBalance(String username, int tickets, int coins) {
        JSONObject user = user(username);
        user.put("tickets", "" + tickets);
        user.put("coins", "" + coins);
    }

    /** Sets the version the update check answers. */
    public synchronized void setVersion(int versionCode, int isupdate) {
        catalog.getJSONObject("version").put("versionCode", versionCode);
        catalog.getJSONObject("version").put("isupdate", isupdate);
    }

    /** The decoded message= JSON of each request to an action (e.g. "addHitNum.action"), oldest first. */
    public synchronized List<String> requests(String action) {
        List<String> list = requests.get(action);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** A 60x80 PNG in one solid colour computed from the file name (a book's id), so covers differ. */
    private static byte[] cover(String name) throws IOException {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((float) (name.hashCode() * 0.618034 % 1), 0.6f, 0.8f);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        try {
            if (path.endsWith(".png")) {
                body = cover(path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith("/chapters/")) {
                body = chapterText(path.substring("/chapters/".length()));
            } else {
                body = answer(path.substring(path.lastIndexOf('/') + 1), message(exchange.getRequestURI().getRawQuery()));
            }
            if (body == null) {
                status = 404;
                body = "not found".getBytes(UTF8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(UTF8);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String message(String query) {
        if (query != null) {
            for (String param : query.split("&")) {
                if (param.startsWith("message=")) {
                    return new String(Base64.getUrlDecoder().decode(param.substring(8)), UTF8);
                }
            }
        }
        return "";
    }

    private synchronized byte[] answer(String action, String message) throws IOException {
        List<String> log = requests.get(action);
        if (log == null) {
            requests.put(action, log = new ArrayList<String>());
        }
        log.add(message);
        JSONObject req = message.startsWith("{") ? JSON.parseObject(message) : new JSONObject();
        String name = req.getString("username");
        if ("getNovelsByZip.action".equals(action)) {
            return zip(wrap(JSON.toJSONString(page(novels(req, false), req))));
        } else if ("searchNovelsByZip.action".equals(action)) {
            return zip(wrap(JSON.toJSONString(page(novels(req, true), req))));
        } else if ("getAllChapters.action".equals(action)) {
            return zip(wrap(chapters(req)));
        } else if ("getTopicList.action".equals(action)) {
            return zip(catalog.getJSONArray("topics").toJSONString());
        } else if ("addSubNum.action".equals(action)) {
            JSONObject novel = novel(req.getString("articleid"));
            if (novel != null) {
                novel.put("subNum", novel.getIntValue("subNum") + 1);
            }
            return zip(wrap("success!"));
        } else if ("getSortList.action".equals(action)) {
            JSONArray sorts = new JSONArray();
            for (Object o : catalog.getJSONArray("sorts")) {
                JSONObject sort = new JSONObject((JSONObject) o);
                JSONObject filter = new JSONObject();
                filter.put("sortid", sort.getString("sortid"));
                sort.put("sortCount", "" + novels(filter, true).size());
                sorts.add(sort);
            }
            return text(sealed(null, sorts.toJSONString()));
        } else if ("getNovelsById.action".equals(action)) {
            JSONArray found = new JSONArray();
            for (Object o : JSON.parseArray(message)) {
                JSONObject novel = novel(((JSONObject) o).getString("articleid"));
                if (novel != null) {
                    found.add(view(novel));
                }
            }
            return text(sealed(null, found.toJSONString()));
        } else if ("getHotWords.action".equals(action)) {
            JSONArray words = new JSONArray();
            for (Object word : catalog.getJSONArray("hotwords")) {
                words.add(Collections.singletonMap("keyword", word));
            }
            return text(wrap(URLEncoder.encode(words.toJSONString(), "UTF-8")));
        } else if ("saveHotWord.action".equals(action)) {
            if (!catalog.getJSONArray("hotwords").contains(req.getString("keyword"))) {
                catalog.getJSONArray("hotwords").add(0, req.getString("keyword"));
            }
        } else if ("addHitNum.action".equals(action)) {
            JSONObject novel = novel(req.getString("articleid"));
            if (novel != null) {
                novel.put("hits", novel.getIntValue("hits") + 1);
            }
        } else if ("getVerifyCode.action".equals(action)) {
            String mobile = req.getString("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return text("fail!");
            }
            lastVerifyCode = "" + (1000 + random.nextInt(9000));
            codes.put(mobile, lastVerifyCode);
            System.out.println("verification code for " + mobile + ": " + lastVerifyCode);
            return text("sent");
        } else if ("checkVerifyCode.action".equals(action)) {
            String mobile = req.getString("mobile");
            if (mobile == null || !String.valueOf(req.getString("vcode")).equals(codes.get(mobile))) {
                return text("vcode error!");
            }
            codes.remove(mobile);
            if (!users.containsKey(mobile)) {
                user(mobile).put("sex", req.getString("gender"));
            }
        } else if ("login.action".equals(action)) {
            JSONObject user = user(name);
            user.put("channel", req.getString("userchannel"));
            if ("mobile".equals(req.getString("logintype"))) {
                user.put("usertype", "mobile");
                user.put("phonenumber", name);
                done(user, "login");
            }
            JSONObject reply = new JSONObject();
            for (Map.Entry<String, Object> e : user.entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    reply.put(e.getKey(), e.getValue());
                }
            }
            reply.put("firstlogin", user.getIntValue("_logins") == 0);
            user.put("_logins", user.getIntValue("_logins") + 1);
            return text(sealed("success", reply.toJSONString()));
        } else if ("editUserInfo.action".equals(action)) {
            for (String key : new String[]{"nickname", "sex", "birthday", "city", "like"}) {
                user(name).put(key, req.getString(key));
            }
        } else if ("editUserPhoto.action".equals(action)) {
            user(name).put("photo", req.getString("photo"));
        } else if ("readingRecord.action".equals(action)) {
            user(name).put("_lastread", req.getString("articleid") + "|" + req.getString("chapterid"));
        } else if ("getCurrentSignIn.action".equals(action)) {
            return result("0", user(name).getJSONArray("_signins").toJSONString());
        } else if ("userSignIn.action".equals(action)) {
            JSONArray days = user(name).getJSONArray("_signins");
            if (days.contains(today())) {
                return result("1", "今天已签到");
            }
            days.add(today());
            return result("0", "签到成功");
        } else if ("getNewUserTask.action".equals(action) || "getNormalTask.action".equals(action)) {
            return result("0", tasks(user(name), action.startsWith("getNew") ? "new" : "normal").toJSONString());
        } else if ("getTickets.action".equals(action)) {
            String id = req.getString("usertaskid");
            for (JSONObject user : users.values()) {
                for (Object o : tasks(user, null)) {
                    JSONObject task = (JSONObject) o;
                    if (id != null && id.equals(task.getString("usertaskid")) && "0".equals(task.getString("isreceived"))) {
                        user.put("tickets", "" + (user.getIntValue("tickets") + task.getIntValue("tickets")));
                        user.getJSONArray("_received").add(id);
                        JSONObject record = new JSONObject();
                        record.put("taskname", task.getString("taskname"));
                        record.put("taskdes", task.getString("taskdes"));
                        record.put("obtaintickets", task.getString("tickets"));
                        user.getJSONArray("_history").add(record);
                        return result("0", "领取成功");
                    }
                }
            }
            return result("1", "不能领取");
        } else if ("readingTickets.action".equals(action)) {
            done(user(name), "reading");
        } else if ("normalShare.action".equals(action)) {
            done(user(name), "share");
        } else if ("firstBookshelf.action".equals(action)) {
            done(user(name), "firstBookshelf");
        } else if ("getUserTasks.action".equals(action)) {
            return result("0", user(name).getJSONArray("_history").toJSONString());
        } else if ("payRecords.action".equals(action)) {
            JSONArray records = new JSONArray();
            for (JSONObject p : purchases) {
                if (p.getString("username").equals(name)) {
                    records.add(p);
                }
            }
            return result("0", records.toJSONString());
        } else if ("minusTickets.action".equals(action) || "minusCoins.action".equals(action)) {
            String field = action.startsWith("minusTickets") ? "tickets" : "coins";
            JSONObject user = user(name);
            int price = Integer.parseInt(req.getString(field));
            if (price <= 0 || user.getIntValue(field) < price) {
                return result("1", "余额不足");
            }
            user.put(field, "" + (user.getIntValue(field) - price));
            JSONObject purchase = new JSONObject();
            purchase.put("username", name);
            purchase.put("chapterid", req.getString("consumid"));
            purchase.put("des", req.getString("consumdes"));
            purchase.put("price", "" + price);
            purchase.put("createtime", Collections.singletonMap("time", System.currentTimeMillis()));
            purchases.add(purchase);
            return result("0", "购买成功");
        } else if ("checkChapter.action".equals(action)) {
            for (JSONObject p : purchases) {
                if (p.getString("username").equals(name) && p.getString("chapterid").equals(req.getString("chapterid"))) {
                    return result("0", "已购买");
                }
            }
            return result("1", "未购买");
        } else if ("getVersion.action".equals(action)) {
            return text(catalog.getJSONObject("version").toJSONString());
        } else {
            return null;
        }
        return text("success!");
    }

    /** Novels by the request's filters (sortid, gender, isvip, fullflag), keyword and category. */
    private List<JSONObject> novels(JSONObject req, boolean search) {
        String category = search ? "" : str(req, "category");
        String keyword = str(req, "keyword");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : catalog.getJSONArray("novels")) {
            JSONObject novel = (JSONObject) o;
            boolean words = novel.getString("articlename").contains(keyword) || novel.getString("author").contains(keyword);
            boolean ok = true;
            for (String f : new String[]{"sortid", "gender", "isvip", "fullflag"}) {
                ok &= str(req, f).isEmpty() || str(req, f).equals(novel.getString(f));
            }
            if (search) {
                ok &= words && (str(req, "topicid").isEmpty() || novel.getJSONArray("topicids").contains(str(req, "topicid")));
            } else if ("search".equals(category)) {
                ok &= keyword.equals(novel.getString("articleid")) || (!keyword.isEmpty() && words);
            } else if ("topic".equals(category)) {
                ok &= novel.getJSONArray("topicids").contains(keyword);
            } else if (!category.isEmpty() && !"popularity".equals(category)) {
                ok &= novel.getJSONArray("tags").contains(category);
            }
            if (ok) {
                list.add(novel);
            }
        }
        final List<String> likes = Arrays.asList(str(req, "like").split(","));
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int byLike = (likes.contains(b.getString("sortid")) ? 1 : 0) - (likes.contains(a.getString("sortid")) ? 1 : 0);
                return byLike != 0 ? byLike : b.getIntValue("subNum") - a.getIntValue("subNum");
            }
        });
        return list;
    }

    private List<JSONObject> page(List<JSONObject> list, JSONObject req) {
        int size = req.getIntValue("pageSize") > 0 ? req.getIntValue("pageSize") : 20;
        int from = Math.max(req.getIntValue("pageNum"), 1) * size - size;
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            out.add(view(list.get(i)));
        }
        return out;
    }

    /** A novel as the lists send it: without its chapters, with cover and lastupdateChapter. */
    private JSONObject view(JSONObject novel) {
        JSONObject v = new JSONObject(new HashMap<String, Object>(novel));
        JSONArray chapters = (JSONArray) v.remove("chapters");
        String id = novel.getString("articleid");
        v.put("cover", "http://books.example/covers/" + id + ".png");
        v.put("lastupdateChapter", chapterId(id, chapters.size()) + "|" + chapters.size() + "|"
                + chapters.getJSONObject(chapters.size() - 1).getString("name"));
        return v;
    }

    /** getAllChapters: the chapters after chapterNum, at most pageSize of them. */
    private String chapters(JSONObject req) {
        String id = req.getString("articleId");
        JSONObject novel = novel(id);
        JSONArray list = new JSONArray();
        JSONArray chapters = novel == null ? new JSONArray() : novel.getJSONArray("chapters");
        int size = req.getIntValue("pageSize") > 0 ? req.getIntValue("pageSize") : chapters.size();
        for (int n = req.getIntValue("chapterNum") + 1; n <= chapters.size() && list.size() < size; n++) {
            JSONObject c = new JSONObject();
            c.put("cId", chapterId(id, n));
            c.put("cName", chapters.getJSONObject(n - 1).getString("name"));
            c.put("cNum", n);
            c.put("sprice", chapters.getJSONObject(n - 1).getString("price"));
            c.put("file", id + "/" + n + ".txt");
            list.add(c);
        }
        JSONObject reply = new JSONObject();
        reply.put("publicurl", "http://books.example/chapters/");
        reply.put("articleid", id);
        reply.put("chapters", list.toJSONString());
        return reply.toJSONString();
    }

    private synchronized byte[] chapterText(String file) {
        String[] parts = file.replace(".txt", "").split("/");
        JSONObject novel = parts.length == 2 ? novel(parts[0]) : null;
        if (novel == null || !parts[1].matches("\\d+")) {
            return null;
        }
        int n = Integer.parseInt(parts[1]);
        JSONArray chapters = novel.getJSONArray("chapters");
        return n < 1 || n > chapters.size() ? null : chapters.getJSONObject(n - 1).getString("text").getBytes(UTF8);
    }

    /** The welfare tasks of one type ("new", "normal"; null: all) with the user's state. */
    private JSONArray tasks(JSONObject user, String type) {
        JSONArray list = new JSONArray();
        for (Object o : catalog.getJSONArray("tasks")) {
            JSONObject task = new JSONObject(new HashMap<String, Object>((JSONObject) o));
            if (type == null || type.equals(task.getString("type"))) {
                String key = doneKey(task.getString("type"), task.getString("event"));
                boolean done = user.getJSONArray("_done").contains(key);
                String userTaskId = user.getString("username") + "_" + key;
                task.put("usertaskid", done ? userTaskId : "");
                task.put("isreceived", user.getJSONArray("_received").contains(userTaskId) ? "1" : "0");
                list.add(task);
            }
        }
        return list;
    }

    private void done(JSONObject user, String event) {
        for (Object o : catalog.getJSONArray("tasks")) {
            JSONObject task = (JSONObject) o;
            String key = doneKey(task.getString("type"), task.getString("event"));
            if (event.equals(task.getString("event")) && !user.getJSONArray("_done").contains(key)) {
                user.getJSONArray("_done").add(key);
            }
        }
    }

    /** Daily ("normal") tasks are done once a day, new-user tasks once. */
    private static String doneKey(String type, String event) {
        return "normal".equals(type) ? event + "@" + today() : event;
    }

    private JSONObject user(String username) {
        JSONObject user = users.get(username);
        if (user == null) {
            user = new JSONObject();
            user.put("username", username);
            user.put("nickname", username);
            user.put("usertype", username.startsWith("yk_") ? "yk" : "mobile");
            user.put("isvip", "0");
            user.put("isexp", false);
            user.put("tickets", "0");
            user.put("coins", "0");
            user.put("experience", "0");
            user.put("paytimes", "0");
            user.put("readingtime", "0");
            user.put("forbidden", "0");
            user.put("photo", "");
            user.put("sex", "");
            user.put("like", "");
            user.put("_signins", new JSONArray());
            user.put("_done", new JSONArray());
            user.put("_received", new JSONArray());
            user.put("_history", new JSONArray());
            users.put(username, user);
        }
        return user;
    }

    private JSONObject novel(String articleId) {
        for (Object o : catalog.getJSONArray("novels")) {
            if (((JSONObject) o).getString("articleid").equals(articleId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String chapterId(String articleId, int n) {
        return articleId + String.format("%03d", n);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String str(JSONObject req, String key) {
        String value = req.getString(key);
        return value == null ? "" : value;
    }

    private static String wrap(String message) {
        return JSON.toJSONString(Collections.singletonMap("message", message));
    }

    private static byte[] result(String code, String message) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        return text(reply.toJSONString());
    }

    /** {"code": code (when given), "message": URL-encoded seal(json)}. */
    private static String sealed(String code, String json) throws IOException {
        JSONObject reply = new JSONObject();
        if (code != null) {
            reply.put("code", code);
        }
        reply.put("message", URLEncoder.encode(seal(json), "UTF-8"));
        return reply.toJSONString();
    }

    /** Ciphers a message as the app's ApiClient.decrypt reads it (Base64, not yet URL-encoded). */
    public static String seal(String plain) {
        try {
            byte[] data = plain.getBytes(UTF8);
            byte[] key = SECRET_KEY.getBytes(UTF8);
            Cipher rc4 = Cipher.getInstance("ARCFOUR");
            rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
            String text = Base64.getEncoder().encodeToString(rc4.doFinal(data));
            if (text.length() < 1024) {
                return text;
            }
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16), "AES"));
            return Base64.getEncoder().encodeToString(aes.doFinal(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] text(String s) {
        return s.getBytes(UTF8);
    }

    private static byte[] zip(String s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(s.getBytes(UTF8));
        out.close();
        return bytes.toByteArray();
    }
}
