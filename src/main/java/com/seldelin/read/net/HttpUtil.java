/*
 * Sends OkHttp requests asynchronously and hands the outcome to a ResultListener on OkHttp's
 * callback thread.
 */
package com.seldelin.read.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    public static void get(String url, com.missu.base.listener.ResultListener callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public static void enqueue(Request request, final com.missu.base.listener.ResultListener callback) {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                if (callback != null) {
                    // On failure the listener gets the exception message as a String, which may be
                    // null, rather than a Response, so it has to check the type.
                    callback.onResult(ex.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback != null) {
                    // The listener receives the open Response and is responsible for closing it;
                    // without a listener it is closed here.
                    callback.onResult(response);
                } else {
                    response.close();
                }
            }
        });
    }
}
