// Stand-in for com.zhy.http.okhttp.request.RequestCall (okhttputils, not served by any registry):
// execute() posts the multipart form with OkHttp 4 and reports upload progress, the parsed
// response or the error to the Callback on the main thread. A non-2xx answer is an error.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Posts the collected fields and files as a multipart form through the shared client, wrapping the
 * body so upload progress reaches the callback, and passes the result or error to the callback on
 * the main thread.
 */
public class RequestCall {

    /** One file of the form. */
    public static final class FilePart {
        final String name;
        final String filename;
        final File file;

        public FilePart(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }

    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final List<FilePart> files;
    /**
     * The id is fixed at 0 in this stub, so every callback receives 0, unlike okhttputils, where
     * the request builder sets it with id(int).
     */
    private final int id = 0;

    public RequestCall(String url, Object tag, Map<String, String> params, Map<String, String> headers, List<FilePart> files) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.files = files;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.addFormDataPart(param.getKey(), param.getValue() != null ? param.getValue() : "");
        }
        for (FilePart part : files) {
            String type = URLConnection.guessContentTypeFromName(part.filename);
            form.addFormDataPart(part.name, part.filename,
                    RequestBody.create(part.file, MediaType.parse(type != null ? type : "application/octet-stream")));
        }
        RequestBody body = form.build();
        if (callback != null) {
            body = new ProgressBody(body, (progress, total) -> utils.runOnMain(() -> callback.inProgress(progress, total, id)));
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                headerBuilder.add(header.getKey(), header.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url).headers(headerBuilder.build()).post(body);
        if (tag != null) {
            request.tag(tag);
        }
        utils.getOkHttpClient().newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    utils.runOnMain(() -> callback.onError(call, e, id));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (callback == null) {
                        return;
                    }
                    if (call.isCanceled()) {
                        Exception e = new IOException("Canceled");
                        utils.runOnMain(() -> callback.onError(call, e, id));
                    } else if (!response.isSuccessful()) {
                        Exception e = new IOException("request failed, response code " + response.code());
                        utils.runOnMain(() -> callback.onError(call, e, id));
                    } else {
                        T result = callback.parseNetworkResponse(response, id);
                        utils.runOnMain(() -> callback.onResponse(result, id));
                    }
                } catch (Exception e) {
                    utils.runOnMain(() -> callback.onError(call, e, id));
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private interface ProgressListener {
        void onProgress(float progress, long total);
    }

    /** Counts the bytes written of the wrapped body. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    int percent = total > 0 ? (int) (written * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(total > 0 ? written / (float) total : 0f, total);
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
