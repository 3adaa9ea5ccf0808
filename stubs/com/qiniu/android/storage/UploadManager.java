// Stand-in for com.qiniu.android.storage.UploadManager (Qiniu Android SDK, not served by any
// registry). put() sends the file or bytes in one multipart POST (fields key, token, the options'
// params, crc32 when asked, then file) with OkHttp to "http://" + System.getProperty
// ("qiniu.upload.host") when that property is set, otherwise to Qiniu's public upload host. While
// sending it reports progress and polls the cancellation signal; at the end it calls the
// completion handler once, on OkHttp's callback thread, with the HTTP status (or a negative code,
// see ResponseInfo) and the JSON body. A file upload keeps a record in the configured recorder
// until it has succeeded.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * Unlike Qiniu's UploadManager, which splits large files into blocks, resumes them from the
 * recorder's record and retries failed requests, this stub always sends a single form POST with no
 * retry. The record it writes is only a JSON note of key, path, size and modification time, and
 * nothing here reads it back.
 */
public final class UploadManager {

    /** System property naming the host[:port] to upload to over plain HTTP (tests, local servers). */
    private static final String HOST_PROPERTY = "qiniu.upload.host";
    private static final String PUBLIC_UPLOAD_HOST = "https://upload.qiniup.com";
    private static final int CHUNK = 16 * 1024;

    private final Configuration config;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public UploadManager(Configuration config) {
        this.config = config != null ? config : new Configuration.Builder().build();
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
        upload(null, data, key, token, completionHandler, options);
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
        upload(filePath != null ? new File(filePath) : null, null, key, token, completionHandler, options);
    }

    private void upload(File file, byte[] data, final String key, String token,
                        final UpCompletionHandler handler, UploadOptions options) {
        if (handler == null) {
            throw new IllegalArgumentException("no UpCompletionHandler");
        }
        UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
        long size;
        if (file != null && file.isFile() && file.canRead()) {
            size = file.length();
        } else if (file == null && data != null) {
            size = data.length;
        } else {
            handler.complete(key, new ResponseInfo(ResponseInfo.INVALID_FILE, "cannot read " + file), null);
            return;
        }
        if (size == 0) {
            handler.complete(key, new ResponseInfo(ResponseInfo.ZERO_SIZE_FILE, "file or data size is zero"), null);
            return;
        }
        if (token == null || token.isEmpty()) {
            handler.complete(key, new ResponseInfo(ResponseInfo.INVALID_TOKEN, "no upload token"), null);
            return;
        }
        if (opts.cancellationSignal.isCancelled()) {
            handler.complete(key, new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user"), null);
            return;
        }

        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        form.addFormDataPart("token", token);
        for (Map.Entry<String, String> param : opts.params.entrySet()) {
            if (param.getKey() != null && param.getValue() != null && !param.getValue().isEmpty()) {
                form.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        try {
            if (opts.checkCrc) {
                form.addFormDataPart("crc32", String.valueOf(crc32(file, data)));
            }
        } catch (IOException e) {
            handler.complete(key, new ResponseInfo(ResponseInfo.INVALID_FILE, e.toString()), null);
            return;
        }
        final ProgressBody body = new ProgressBody(file, data, size, MediaType.parse(opts.mimeType), key, opts);
        form.addFormDataPart("file", file != null ? file.getName() : (key != null ? key : "data"), body);
        Request request = new Request.Builder().url(uploadUrl()).post(form.build()).build();

        final String recordKey = recordKeyOf(key, file);
        if (recordKey != null) {
            config.recorder.set(recordKey, recordOf(key, file));
        }
        // Both callbacks below run on OkHttp's callback thread. Qiniu's SDK delivers the
        // completion to the main thread, so code that touches views from the handler behaves
        // differently against this stub.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                int code;
                if (body.cancelled) {
                    code = ResponseInfo.CANCELLED;
                } else if (e instanceof SocketTimeoutException) {
                    code = ResponseInfo.TIMED_OUT;
                } else if (e instanceof UnknownHostException) {
                    code = ResponseInfo.UNKNOWN_HOST;
                } else if (e instanceof ConnectException) {
                    code = ResponseInfo.CANNOT_CONNECT_TO_HOST;
                } else {
                    code = ResponseInfo.NETWORK_ERROR;
                }
                handler.complete(key, new ResponseInfo(code, body.cancelled ? "cancelled by user" : e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String text;
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody != null ? responseBody.string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                JSONObject json = parseObject(text);
                String error = null;
                if (code != 200) {
                    error = json != null && json.has("error") ? json.optString("error")
                            : (text.isEmpty() ? "HTTP " + code + " " + response.message() : text);
                } else if (recordKey != null) {
                    config.recorder.del(recordKey);
                }
                handler.complete(key, new ResponseInfo(code, error), json);
            }
        });
    }

    private static String uploadUrl() {
        String host = System.getProperty(HOST_PROPERTY);
        return (host != null && !host.isEmpty() ? "http://" + host : PUBLIC_UPLOAD_HOST) + "/";
    }

    private String recordKeyOf(String key, File file) {
        if (config.recorder == null || file == null) {
            return null;
        }
        return config.keyGenerator != null ? config.keyGenerator.gen(key, file) : key;
    }

    private static byte[] recordOf(String key, File file) {
        JSONObject record = new JSONObject();
        try {
            record.put("key", key);
            record.put("file", file.getAbsolutePath());
            record.put("size", file.length());
            record.put("modified", file.lastModified());
        } catch (JSONException e) {
            // Only reachable with a non-finite number, which none of these is.
        }
        return record.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static InputStream open(File file, byte[] data) throws IOException {
        return file != null ? new FileInputStream(file) : new ByteArrayInputStream(data);
    }

    private static long crc32(File file, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = open(file, data)) {
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc.update(buffer, 0, n);
            }
        }
        return crc.getValue();
    }

    /** The file part: streams the content, reporting progress and polling the cancel signal. */
    private static final class ProgressBody extends RequestBody {
        private final File file;
        private final byte[] data;
        private final long size;
        private final MediaType type;
        private final String key;
        private final UploadOptions options;
        volatile boolean cancelled;

        ProgressBody(File file, byte[] data, long size, MediaType type, String key, UploadOptions options) {
            this.file = file;
            this.data = data;
            this.size = size;
            this.type = type;
            this.key = key;
            this.options = options;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return size;
        }

        /** Not sent twice: a cancelled or broken upload is reported, not retried. */
        @Override
        public boolean isOneShot() {
            return true;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            try (InputStream in = open(file, data)) {
                byte[] buffer = new byte[CHUNK];
                long sent = 0;
                long lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (options.cancellationSignal.isCancelled()) {
                        cancelled = true;
                        throw new IOException("cancelled by user");
                    }
                    sink.write(buffer, 0, n);
                    sent += n;
                    long percent = sent * 100 / size;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        options.progressHandler.progress(key, sent / (double) size);
                    }
                }
            }
        }
    }
}
