/*
 * Checks the server for a newer build and hands a found package to the system download manager.
 * requestVersion builds a small JSON of package name, channel and version code and sends it
 * through ApiClient on a background task. It then delivers the raw reply to the caller on the main
 * thread. download needs no reply handling, because the system runs the transfer and its
 * notification.
 */
package com.seldelin.read.net;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.missu.base.listener.ResultCallback;
import com.missu.base.util.AppConfig;
import com.missu.base.util.BackgroundTasks;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.service.ApiClient;

import org.json.JSONObject;

/**
 * The newest version of the app on the server, and the download of its package.
 */
public class VersionApi {

    private static String versionPath = "getVersion.action?message=";

    /**
     * Asks the server for its newest version; the callback gets the reply (a VersionModel as JSON,
     * null when the server cannot be reached) on the main thread.
     */
    public static void requestVersion(final ResultCallback<? super String> callback) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                // The reply starts empty so that a thrown request falls through to the null result
                // below instead of skipping the callback.
                String reply = "";
                try {
                    JSONObject json = new JSONObject();
                    json.put("packagename", AppConfig.packageName);
                    json.put("channel", AppConfig.channel);
                    json.put("versionCode", AppConfig.versionCode);
                    reply = ApiClient.fetchRaw(versionPath, json.toString(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = TextUtils.isEmpty(reply) ? null : reply;
                // Posting to the main thread lets the callback touch views; it runs once per
                // request, whether the request succeeded or not.
                RhythmApp.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Hands the package at url to the system's download manager; the finished download shows as a
     * notification that opens the installer.
     */
    public static void download(String url) {
        Context context = RhythmApp.instance;
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A URL that is not http or https makes the Request constructor throw.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(AppConfig.appName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The package is saved in the app's own external Downloads folder, named as the package
        // name plus ".apk".
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                AppConfig.packageName + ".apk");
        manager.enqueue(request);
    }
}
