/*
 * Sends a JSON POST through one shared OkHttp client and reports every outcome to an OkayCallback.
 * post builds the request and either runs it at once or enqueues it. Build errors, I/O failures,
 * non-2xx answers and successes all go through answer and deliver. Those two pick onSucceed or
 * onFailed and, for async calls, post the call onto the main thread.
 */
package com.lorvavik.romhttp;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Posts JSON to baseUrl + path with OkHttp. async: enqueue and answer on the main thread, else
 * run and answer on the calling thread. gzip: send the body gzip-compressed.
 */
public class OkayRetrofit {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkayRetrofit INSTANCE = new OkayRetrofit();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkayRetrofit() {
    }

    public static OkayRetrofit getInstance() {
        return INSTANCE;
    }

    public void post(String baseUrl, String path, OkayHttpHead head, JSONObject body, final OkayCallback callback,
                     final boolean async, boolean gzip) {
        final Request request;
        try {
            // A null body is sent as "{}". A malformed URL makes url() throw
            // IllegalArgumentException, which is caught below and reported as a failure without
            // sending anything.
            Request.Builder builder = new Request.Builder().url(baseUrl + path)
                    .post(body(body == null ? "{}" : body.toString(), gzip));
            if (head != null) {
                for (Map.Entry<String, String> header : head.mHeadMap.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            // Set after the caller's headers, and header() replaces by name, so a caller-given
            // Content-Encoding never survives when the body is compressed.
            if (gzip) builder.header("Content-Encoding", "gzip");
            request = builder.build();
        } catch (IllegalArgumentException | IOException e) {
            deliver(callback, async, false, String.valueOf(e));
            return;
        }
        Call call = client.newCall(request);
        if (!async) {
            // try-with-resources closes the response once answer has read the body, and also when
            // reading it throws.
            try (Response response = call.execute()) {
                answer(callback, false, response);
            } catch (IOException e) {
                deliver(callback, false, false, String.valueOf(e));
            }
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, true, false, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The same closing applies on OkHttp's callback thread; answer then hands the
                // result to the main thread.
                try (Response r = response) {
                    answer(callback, true, r);
                } catch (IOException e) {
                    deliver(callback, true, false, String.valueOf(e));
                }
            }
        });
    }

    private static RequestBody body(String json, boolean gzip) throws IOException {
        if (!gzip) return RequestBody.create(json, JSON);
        Buffer buffer = new Buffer();
        try (BufferedSink sink = Okio.buffer(new GzipSink(buffer))) {
            sink.writeUtf8(json);
        }
        // GzipSink writes its trailer only when closed, so the compressed bytes are read after the
        // try block ends.
        return RequestBody.create(buffer.readByteString(), JSON);
    }

    private void answer(OkayCallback callback, boolean async, Response response) throws IOException {
        // The body is read even for an error status, but only the code and message reach onFailed,
        // e.g. "HTTP 404 Not Found".
        String text = response.body() != null ? response.body().string() : "";
        if (response.isSuccessful()) {
            deliver(callback, async, true, text);
        } else {
            deliver(callback, async, false, "HTTP " + response.code() + " " + response.message());
        }
    }

    private void deliver(final OkayCallback callback, boolean async, final boolean ok, final String text) {
        // With a null callback the request still runs; its result is simply dropped.
        if (callback == null) return;
        Runnable runnable = () -> {
            if (ok) callback.onSucceed(text);
            else callback.onFailed(text);
        };
        if (async) mainHandler.post(runnable);
        else runnable.run();
    }
}
