/*
 * Sends asynchronous form POSTs: it builds the form body and headers from two maps and hands the
 * request to OkHttp, which calls back on its own thread.
 */
package com.draverel.seedsnote.Utils;

import android.content.Context;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

    /**
     * Posts params as a form to https://app.example + path with the given headers. The callback
     * runs on OkHttp's thread.
     */
    public static void sendOKHttpRequest(Context context, String path, Map<String, String> headers,
                                         Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // params must not be null; an empty map sends an empty form. FormBody encodes each key and
        // value.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder()
                .post(body.build())
                .url("https://app.example" + path);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces an earlier header with the same name, so each header name is sent
            // once. headers must not be null.
            request.header(header.getKey(), header.getValue());
        }
        // enqueue returns at once; both success and failure arrive through the callback, off the
        // main thread.
        new OkHttpClient().newCall(request.build()).enqueue(callback);
    }
}
