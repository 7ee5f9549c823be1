/*
 * Sends a form-encoded POST through one shared OkHttp client and hands the outcome to the
 * UcallBack on the main thread. Both failures and answers pass id 0.
 */
package com.dalvarex.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description : 表单POST，结果回到主线程
 */
public class UhttpUtil {
    /**
     * One client serves all requests, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void post(String url, Map<String, String> params, final UcallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // a value the caller does not have, such as the order of a page opened by morePay, is not sent
            if (param.getValue() != null) {
                body.add(param.getKey(), param.getValue());
            }
        }
        // OkHttp calls back on its own threads; posting through this handler moves the UcallBack
        // call onto the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(() -> callBack.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read here, off the main thread, and reading it closes it. HTTP error
                // statuses still reach onResponse with their text.
                final String text = response.body().string();
                handler.post(() -> callBack.onResponse(text, 0));
            }
        });
    }
}
