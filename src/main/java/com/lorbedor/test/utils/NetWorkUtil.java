/*
 * Holds one static OkHttp client, built by initOkGo, on which downloadFile and uploadJson queue
 * their calls; OkHttp runs the callbacks on its own threads, and each result is handed on through
 * a Handler bound to the main looper. Neither method may run before initOkGo, since client is null
 * until then.
 */
package com.lorbedor.test.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP on one shared OkHttp client. Answers reach the callers on the main thread.
 */
public class NetWorkUtil {
    private static final String TAG = NetWorkUtil.class.getSimpleName();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Built once; initOkGo is synchronized, so concurrent first calls still create a single
     * client.
     */
    private static OkHttpClient client;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void initOkGo(Context context) {
        if (client == null) {
            // Connecting may take up to 15 s and each read may wait up to 30 s before the call
            // fails.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * Writes the answer to dir/fileName, then calls listener on the main thread. A failed request
     * is only logged.
     */
    public static void downloadFile(String url, final String dir, final String fileName, final CustomListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "download failed: " + call.request().url(), e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Closing the response releases its connection whether the copy succeeds, fails or
                // returns early.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        Log.e(TAG, "download failed: " + r.code() + " " + call.request().url());
                        return;
                    }
                    // Missing parent folders are created; an existing file of the same name is
                    // overwritten.
                    new File(dir).mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                // Reached only when the whole body has been written; a write error leaves
                // onResponse with the IOException, and the listener is not called.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.response();
                    }
                });
            }
        });
    }

    /**
     * POSTs json; the callback gets the answer's body, or onError when the request fails.
     */
    public static void uploadJson(String url, Object tag, String json, final NetWorkCallback callback) {
        // The body is sent as UTF-8 with the application/json type, and tag is attached to the
        // request unchanged.
        Request request = new Request.Builder().url(url).tag(tag).post(RequestBody.create(json, JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "upload failed: " + call.request().url(), e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Stays null for a non-2xx status or for a body that fails to read, which routes
                // the answer to onError.
                String body = null;
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // string() reads the whole body into memory before the response is closed.
                        body = r.body().string();
                    } else {
                        Log.e(TAG, "upload failed: " + r.code() + " " + call.request().url());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "upload failed: " + call.request().url(), e);
                }
                // A final copy is needed for the anonymous Runnable below.
                final String answer = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null) {
                            callback.onSuccess(answer);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        });
    }
}
