/*
 * Wraps the reading app's account, sign-in, task, ticket and statistics endpoints as static calls
 * that return nothing to their caller. Each method builds a JSON body from its arguments plus
 * AppConfig.packageName and runs the request on ThreadPool. Where there is a callback, the raw
 * reply or a parsed result is posted through RhythmApp.postToMain, and a null callback is skipped.
 * Every request except getHotWords goes through ApiClient.fetchRaw with one of the path fields
 * below. Caught errors reach the callback as empty strings, empty or partial lists, or null, never
 * as exceptions.
 */
package com.seldelin.read.service;

import android.text.TextUtils;
import android.util.Log;

import com.seldelin.read.RhythmApp;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.welfare.WelfareTask;
import com.missu.base.listener.ResultCallback;
import com.missu.base.listener.SortListCallback;
import com.missu.base.manager.SettingsManager;
import com.missu.base.util.AppConfig;
import com.missu.base.util.ThreadPool;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    /**
     * Relative endpoint paths handed to ApiClient.fetchRaw together with the JSON body;
     * hotWordsUrl is instead appended to a fixed host by getHotWords, which sends no body and has
     * no "?message=" suffix.
     */
    private static String verifyCodeUrl="getVerifyCode.action?message=";
    private static String checkVerifyCodeUrl="checkVerifyCode.action?message=";
    private static String loginUrl="login.action?message=";
    private static String editUserInfoUrl="editUserInfo.action?message=";
    private static String editUserPhotoUrl="editUserPhoto.action?message=";
    private static String currentSignInUrl="getCurrentSignIn.action?message=";
    private static String userSignInUrl="userSignIn.action?message=";
    private static String newUserTaskUrl="getNewUserTask.action?message=";
    private static String normalTaskUrl="getNormalTask.action?message=";
    private static String ticketsUrl="getTickets.action?message=";
    private static String readingTicketsUrl="readingTickets.action?message=";
    private static String normalShareUrl="normalShare.action?message=";
    private static String firstBookshelfUrl="firstBookshelf.action?message=";
    private static String userTasksUrl="getUserTasks.action?message=";
    private static String payRecordsUrl="payRecords.action?message=";
    private static String queryTicketsUrl="queryTickets.action?message=";
    private static String minusTicketsUrl="minusTickets.action?message=";
    private static String minusCoinsUrl="minusCoins.action?message=";
    private static String checkChapterUrl="checkChapter.action?message=";
    private static String hotWordsUrl="getHotWords.action";
    private static String saveHotWordUrl="saveHotWord.action?message=";
    private static String addHitNumUrl="addHitNum.action?message=";
    private static String readingRecordUrl="readingRecord.action?message=";

    /**
     * Fetches hot search words with a one-off HttpClient rather than ApiClient. The reply must be
     * a JSON object whose "message" field, URL-decoded as UTF-8, is a JSON array of objects with a
     * "keyword" string; the callback gets the keywords in array order.
     */
    public static void getHotWords(final SortListCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Created before the request so the callback always receives a list, empty when
                // anything fails early.
                final List<String> list = new ArrayList<String>();
                try {
                    String url="http://api2.novelapp.example/"+hotWordsUrl;
                    String result="";
                    HttpGet request = new HttpGet(url);
                    // A new client per call; its connection manager is shut down below whether the
                    // request succeeded or threw, since the inner catch takes every Exception.
                    HttpClient httpclient = new DefaultHttpClient();
                    try {
                        HttpResponse httpResponse = httpclient.execute(request);
                        // 判断是够请求成功
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                            JSONObject object= new JSONObject(result);
                            // result is overwritten in two steps, so if parsing the envelope fails
                            // it still holds the raw body rather than the decoded message.
                            result = URLDecoder.decode(object.getString("message"), "utf-8");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    httpclient.getConnectionManager().shutdown();
                    // After a non-200 status result is still "", which JSONArray rejects; the
                    // JSONException is caught below and the list stays empty.
                    JSONArray array=new JSONArray(result);
                    for (int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        // A missing "keyword" aborts the loop, leaving the keywords already added
                        // in the list.
                        list.add(object.getString("keyword"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posted even when fetching failed, so the callback fires with whatever the list
                // holds.
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports an article view at most once per id: ids already sent are kept in the
     * SettingsManager string set "hitString" and skipped on later calls. The id is stored before
     * the request is sent, so a failed request is never retried.
     */
    public static void recordHit(final String articleId){
        // Checked before touching the set, so empty or null ids are never stored or sent.
        if (articleId==null||articleId.length()==0) return;
        // Read and updated on the calling thread, before the background task starts.
        final Set<String> set=SettingsManager.getInstance().getStringSet("hitString");
        Set<String> temp;
        if (set==null){
            temp=new HashSet<String>();
        }else{
            temp=set;
        }
        // E.g. the first call with "42" stores {"42"} and sends it; a later call with "42" returns
        // at the else without any request.
        if (!temp.contains(articleId)){
            temp.add(articleId);
            SettingsManager.getInstance().putStringSet("hitString", temp);
        }else return;

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("articleid", articleId);
                    json.put("packagename", AppConfig.packageName);
                    // The reply is ignored.
                    ApiClient.fetchRaw(addHitNumUrl, json.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to send a verification code to mobile; the callback receives the raw reply,
     * or "" if the JSON body could not be built.
     */
    public static void requestVerifyCode(final String mobile,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result="";
                try {
                    JSONObject json = new JSONObject();
                    json.put("mobile", mobile);
                    json.put("packagename", AppConfig.packageName);
                    // fetchRaw receives the endpoint path, the JSON text and 0; the returned
                    // string is forwarded unchanged.
                    result=ApiClient.fetchRaw(verifyCodeUrl,
                            json.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Copied into a final local because result is reassigned above and the anonymous
                // Runnable can only capture effectively final variables; the same pattern recurs
                // in the other methods.
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Loads the user's sign-in dates: the reply's "code" must be "0" and its "message" a
     * JSON-array string of date strings, which are added in order.
     */
    public static void getSignInDays(final String username,final SortListCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> signInDays=new ArrayList<String>();
                try {
                    JSONObject signInJson = new JSONObject();
                    signInJson.put("username", username);
                    signInJson.put("packagename", AppConfig.packageName);
                    String json = ApiClient
                            .fetchRaw(currentSignInUrl, signInJson.toString(), 0);

                    JSONObject object = new JSONObject(json);
                    // Any other code gives an empty list.
                    if (object.getString("code").equals("0")) {
                        json = object.getString("message");
                        // "message" holds the array as text, so it is parsed a second time.
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                            String date = array.getString(i);
                            signInDays.add(date);
                        }
                    } else {
                        signInDays.clear();
                    }

                } catch (Exception e) {
                    // Catches every exception, including a reply that is not JSON, so the callback
                    // still runs; dates parsed before a failure stay in the list.
                    e.printStackTrace();
                }
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(signInDays);
                    }
                });
            }
        });
    }

    /**
     * Records a search keyword against an article name; the reply is dropped.
     */
    public static void saveHotWord(final String articlename,final String keyword){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object=new JSONObject();
                    object.put("articlename",articlename);
                    object.put("keyword",keyword);
                    object.put("packagename", AppConfig.packageName);
                    ApiClient.fetchRaw(saveHotWordUrl,object.toString() , 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the photo value as given inside the JSON body; the raw reply goes to the callback, or
     * "" if the body could not be built.
     */
    public static void uploadUserPhoto(final String username,final String photo,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result="";
                try {
                    JSONObject json = new JSONObject();
                    json.put("username", username);
                    json.put("photo", photo);
                    json.put("packagename", AppConfig.packageName);
                    result = ApiClient.fetchRaw(editUserPhotoUrl,
                            json.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Saves the user's reading position in an article without a callback; only articleId is
     * checked, username and chapterId go through as given.
     */
    public static void saveReadingRecord(final String username,final String articleId,final String chapterId){
        if (articleId==null||articleId.length()==0) return;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // org.json drops a key whose put value is null, so a null username or
                    // chapterId is left out of the body rather than sent as null.
                    JSONObject json = new JSONObject();
                    json.put("username", username);
                    json.put("chapterid", chapterId);
                    json.put("articleid", articleId);
                    json.put("packagename", AppConfig.packageName);
                    ApiClient.fetchRaw(readingRecordUrl, json.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the whole profile in one request; sex travels as a JSON number while the other fields
     * are strings, and the raw reply goes to the callback.
     */
    public static void editUserInfo(final String like,final String username,final String nickname,final int sex,final String birthday,
                                    final String city,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result="";
                try {
                    JSONObject json = new JSONObject();
                    json.put("username", username);
                    json.put("nickname", nickname);
                    json.put("sex", sex);
                    json.put("birthday", birthday);
                    json.put("city", city);
                    json.put("like", like);
                    json.put("packagename", AppConfig.packageName);
                    result = ApiClient.fetchRaw(editUserInfoUrl,
                            json.toString(), 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Logs in and hands the callback one of three kinds of value, so callers must check its type:
     * a filled MissUser, the raw reply string when it lacks "success", or null when any step
     * throws.
     */
    public static void login(final String username,final String userChannel,final String loginType,final ResultCallback<Object> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Created up front so the success branch can fill it field by field.
                MissUser mUser = new MissUser();
                // the parsed user when the reply reports success, otherwise the raw reply
                Object result = mUser;
                try {
                    final JSONObject userJson = new JSONObject();
                    userJson.put("username", username);
                    userJson.put("userchannel", userChannel);
                    userJson.put("logintype", loginType);
                    userJson.put("packagename", AppConfig.packageName);
                    String userjsons = ApiClient
                            .fetchRaw(loginUrl, userJson.toString(), 0);

                    // Success is found by substring, so "success" anywhere in the reply takes this
                    // branch; a null or empty reply takes the else branch.
                    if (!TextUtils.isEmpty(userjsons)&&userjsons.contains("success")) {
                        JSONObject userJsonObject =

                                new JSONObject(userjsons);
                        // The "message" field is URL-decoded, passed to ApiClient.decrypt with
                        // ApiClient.secretKey, and the output is parsed as the user JSON.
                        String message = userJsonObject.getString("message");
                        String encrypted = URLDecoder.decode(message, "utf-8");
                        String userjson = ApiClient.decrypt(encrypted,
                                ApiClient.secretKey);
                        Log.e("getLogin--", userjson + "//");
                        JSONObject dataJson = new JSONObject(userjson);
                        // "username" is the only required field; without it getString throws and
                        // the callback gets null. Every other field is copied only when present,
                        // otherwise the MissUser default stays.
                        mUser.userName = dataJson.getString("username");
                        if (dataJson.has("nickname")) {
                            mUser.nickName = dataJson.getString("nickname");
                        }
                        if (dataJson.has("forbidden")) {
                            mUser.forbidden = dataJson.getString("forbidden");
                        }
                        if (dataJson.has("like")) {
                            mUser.like = dataJson.getString("like");
                        }
                        if (dataJson.has("isexp")) {
                            mUser.isexp = dataJson.getBoolean("isexp");
                        }
                        if (dataJson.has("phonenumber")) {
                            mUser.phoneNumber = dataJson
                                    .getString("phonenumber");
                        }

                        if (dataJson.has("usertype")) {
                            mUser.userType = dataJson.getString("usertype");
                        }

                        if (dataJson.has("coins")) {
                            mUser.coins = dataJson.getString("coins");
                        }

                        if (dataJson.has("isvip")) {
                            mUser.isVip = dataJson.getString("isvip");
                        }

                        // expirytime arrives as an object whose "time" member is read as a long.
                        if (dataJson.has("expirytime")) {
                            mUser.expirytime = dataJson.getJSONObject("expirytime").getLong("time");
                        }

                        // An empty readingtime string is skipped, but non-numeric text makes
                        // parseLong throw, turning the whole result into null.
                        if (dataJson.has("readingtime") && !TextUtils.isEmpty(dataJson.getString("readingtime"))) {
                            mUser.readingTime = Long.parseLong(dataJson
                                    .getString("readingtime"));
                        }
                        if (dataJson.has("experience")) {
                            mUser.experience = dataJson.getString("experience");
                        }

                        if (dataJson.has("channel")) {
                            mUser.channel = dataJson.getString("channel");
                        }

                        if (dataJson.has("photo")) {
                            mUser.photo = dataJson.getString("photo");
                        }

                        if (dataJson.has("tickets")) {
                            mUser.tickets = dataJson.getString("tickets");
                        }

                        if (dataJson.has("city")) {
                            mUser.city=dataJson.getString("city");
                        }
                        if (dataJson.has("sex")) {
                            mUser.sex=dataJson.getString("sex");
                        }
                        if (dataJson.has("birthday")) {
                            mUser.birthday=dataJson.getString("birthday");
                        }
                        if (dataJson.has("paytimes")) {
                            mUser.paytimes=dataJson.getString("paytimes");
                        }

                        // Only a true flag is written; false or absent leaves any earlier
                        // "firstlogin" setting unchanged.
                        if (dataJson.has("firstlogin")) {
                            if (dataJson.getBoolean("firstlogin")) {
                                SettingsManager.getInstance().putBoolean("firstlogin", true);
                            }
                        }



                    } else {
                        result = userjsons;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly filled user is discarded here, so a MissUser reaching the callback
                    // was parsed without error.
                    result=null;
                }
                final Object muser=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(muser);
                    }
                });
            }
        });
    }

    /**
     * Submits the code entered for mobile, with gender and userChannel in the same body; the raw
     * reply goes to the callback.
     */
    public static void checkVerifyCode(final String gender,final String mobile,
                                       final String vcode,final String userChannel,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result="";
                try {
                    JSONObject json = new JSONObject();
                    json.put("mobile", mobile);
                    json.put("vcode", vcode);
                    json.put("gender", gender);
                    json.put("userchannel", userChannel);
                    json.put("packagename", AppConfig.packageName);
                    result = ApiClient.fetchRaw(checkVerifyCodeUrl,
                            json.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Signs the user in for today and maps the reply's "code" to a string for the callback: "0"
     * passes through unchanged, "1" becomes the already-signed-in message, and any other code
     * becomes a failure message.
     */
    public static void signIn(final String username,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    JSONObject signInJson = new JSONObject();
                    signInJson.put("username", username);
                    signInJson.put("packagename", AppConfig.packageName);
                    String json = ApiClient
                            .fetchRaw(userSignInUrl,
                                    signInJson.toString(), 0);

                    // a reply that cannot be parsed is passed on as it is
                    result = json;
                    // If the reply is not a JSON object or lacks "code", the catch below leaves
                    // result as the raw reply.
                    JSONObject object = new JSONObject(json);
                    String code = object.getString("code");
                    // The value is unused, but the call throws when "message" is absent, so such a
                    // reply also falls back to the raw text, even with code "0".
                    object.getString("message");
                    if (code.equals("0")) {
                        result=code;
                    } else if (code.equals("1")) {
                        result="今天已签到";
                    } else {
                        result="签到失败!";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Loads new-user tasks: with code "0", "message" is a JSON-array string whose objects must
     * each carry taskid, taskdes, taskname, tickets, isreceived and usertaskid; tickets is stored
     * in amount.
     */
    public static void getNewUserTasks(final String username,final SortListCallback<WelfareTask> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<WelfareTask> taskList=new ArrayList<WelfareTask>();
                try {
                    JSONObject signInJson = new JSONObject();
                    signInJson.put("username", username);
                    signInJson.put("packagename", AppConfig.packageName);
                    String json = ApiClient
                            .fetchRaw(newUserTaskUrl, signInJson.toString(), 0);

                    // A reply that is not a JSON object throws here and is handled by the catch,
                    // giving an empty list.
                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("0")) {
                        json = object.getString("message");
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            WelfareTask task = new WelfareTask();
                            task.taskId = o.getString("taskid");
                            task.taskDes = o.getString("taskdes");
                            task.taskName = o.getString("taskname");
                            task.amount = o.getString("tickets");
                            task.isReceived = o.getString("isreceived");
                            task.userTaskId = o.getString("usertaskid");
                            taskList.add(task);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Cleared so a malformed entry yields an empty list instead of a partial one.
                    // Only JSONException is caught, so any other exception ends the task without
                    // calling back.
                    taskList.clear();
                }
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(taskList);
                    }
                });
            }
        });
    }

    /**
     * Sends username, chapterId and articleId to the checkChapter endpoint; the raw reply goes to
     * the callback for the caller to interpret.
     */
    public static void checkChapter(final String username,final String chapterId,
                                    final String articleId,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    JSONObject json = new JSONObject();
                    json.put("username", username);
                    json.put("chapterid", chapterId);
                    json.put("articleid", articleId);
                    json.put("packagename", AppConfig.packageName);
                    result = ApiClient.fetchRaw(checkChapterUrl,
                            json.toString(), 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Sends a ticket deduction with tickets as a string and consumId and consumDes alongside; the
     * raw reply goes to the callback, and "" when the body could not be built looks the same as an
     * empty server reply.
     */
    public static void minusTickets(final String username,final String tickets,
                                    final String consumId,final String consumDes,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    JSONObject json = new JSONObject();
                    json.put("username", username);
                    json.put("tickets", tickets);
                    json.put("consumid", consumId);
                    json.put("consumdes", consumDes);
                    json.put("packagename", AppConfig.packageName);
                    result = ApiClient.fetchRaw(minusTicketsUrl,
                            json.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Identified by the usertaskid read in getNewUserTasks or getNormalTasks rather than by user
     * name; the raw reply goes to the callback.
     */
    public static void getTicketsByTask(final String userTaskId,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    JSONObject json = new JSONObject();
                    json.put("usertaskid", userTaskId);
                    json.put("packagename", AppConfig.packageName);
                    result = ApiClient.fetchRaw(ticketsUrl,
                            json.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Same parsing and field rules as getNewUserTasks, against the normal-task endpoint; a
     * malformed entry empties the list.
     */
    public static void getNormalTasks(final String username, final SortListCallback<WelfareTask> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<WelfareTask> taskList = new ArrayList<WelfareTask>();
                try {
                    JSONObject signInJson = new JSONObject();
                    signInJson.put("username", username);
                    signInJson.put("packagename", AppConfig.packageName);
                    String json = ApiClient.fetchRaw(normalTaskUrl,
                            signInJson.toString(), 0);

                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("0")) {
                        json = object.getString("message");
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            WelfareTask task = new WelfareTask();
                            task.taskId = o.getString("taskid");
                            task.taskDes = o.getString("taskdes");
                            task.taskName = o.getString("taskname");
                            task.amount = o.getString("tickets");
                            task.isReceived = o.getString("isreceived");
                            task.userTaskId = o.getString("usertaskid");
                            taskList.add(task);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    taskList.clear();
                }
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(taskList);
                    }
                });
            }
        });
    }

    /**
     * Same body shape as minusTickets, with "coins" in place of "tickets"; the raw reply goes to
     * the callback.
     */
    public static void minusCoins(final String username,final String coins,
                                  final String consumId,final String consumDes,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    JSONObject json = new JSONObject();
                    json.put("username", username);
                    json.put("coins", coins);
                    json.put("consumid", consumId);
                    json.put("consumdes", consumDes);
                    json.put("packagename", AppConfig.packageName);
                    result = ApiClient.fetchRaw(minusCoinsUrl,
                            json.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Calls the reading-tickets endpoint for the user; the raw reply goes to the callback.
     */
    public static void claimReadingTickets(final String username,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    JSONObject readingTicketsJson = new JSONObject();
                    readingTicketsJson.put("username", username);
                    readingTicketsJson.put("packagename", AppConfig.packageName);
                    result = ApiClient.fetchRaw(readingTicketsUrl,
                            readingTicketsJson.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Only taskdes, taskname and obtaintickets are read, so taskId, isReceived and userTaskId stay
     * at their WelfareTask defaults; obtaintickets goes into amount.
     */
    public static void getUserTasks(final String username,final SortListCallback<WelfareTask> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<WelfareTask> taskList = new ArrayList<WelfareTask>();
                try {
                    JSONObject signInJson = new JSONObject();
                    signInJson.put("username", username);
                    signInJson.put("packagename", AppConfig.packageName);
                    String json = ApiClient
                            .fetchRaw(userTasksUrl, signInJson.toString(), 0);

                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("0")) {
                        json = object.getString("message");
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            WelfareTask task = new WelfareTask();
                            task.taskDes = o.getString("taskdes");
                            task.taskName = o.getString("taskname");
                            task.amount = o.getString("obtaintickets");
                            taskList.add(task);
                        }
                    }
                } catch (JSONException e) {
                    // No clear here, so entries parsed before a failure still reach the callback.
                    e.printStackTrace();
                }
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(taskList);
                    }
                });
            }
        });
    }

    /**
     * Calls the normal-share endpoint for the user; the raw reply goes to the callback.
     */
    public static void reportNormalShare(final String username,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    JSONObject signInJson = new JSONObject();
                    signInJson.put("username", username);
                    signInJson.put("packagename", AppConfig.packageName);
                    result = ApiClient.fetchRaw(normalShareUrl,
                            signInJson.toString(), 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }

    /**
     * Reuses WelfareTask as a pay-record row: taskName takes "des", amount takes "price", and
     * taskDes the text TimeFormatter.formatTime gives for createtime's "time" value.
     */
    public static void getPayRecords(final String username,final SortListCallback<WelfareTask> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<WelfareTask> taskList = new ArrayList<WelfareTask>();
                try {
                    JSONObject signInJson = new JSONObject();
                    signInJson.put("username", username);
                    signInJson.put("packagename", AppConfig.packageName);
                    String json = ApiClient
                            .fetchRaw(payRecordsUrl, signInJson.toString(), 0);

                    JSONObject object = new JSONObject(json);
                    if (object.getString("code").equals("0")) {
                        json = object.getString("message");
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            WelfareTask task = new WelfareTask();
                            // createtime must be an object with a "time" member; if it is absent
                            // the loop ends at this entry.
                            task.taskDes = TimeFormatter.formatTime((o.getJSONObject("createtime").getLong("time")));
                            task.taskName = o.getString("des");
                            task.amount = o.getString("price");
                            taskList.add(task);
                        }
                    }
                } catch (JSONException e) {
                    // As in getUserTasks, rows parsed before a failure are kept.
                    e.printStackTrace();
                }
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(taskList);
                    }
                });
            }
        });
    }

    /**
     * Calls the firstBookshelf endpoint for the user; the raw reply, or "" when the body could not
     * be built, goes to the callback.
     */
    public static void reportFirstBookshelf(final String username,final ResultCallback<String> callback){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    JSONObject json = new JSONObject();
                    json.put("username", username);
                    json.put("packagename", AppConfig.packageName);
                    result = ApiClient
                            .fetchRaw(firstBookshelfUrl, json.toString(), 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String s=result;
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null) callback.onResult(s);
                    }
                });
            }
        });
    }


}
