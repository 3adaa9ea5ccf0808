package com.lorvavik.oksocketsdk.io.client;

import com.lorvavik.oksocketsdk.OkSocketSslOption;

import java.net.URISyntaxException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Opens socket.io connections (io.socket.client.IO) under the SDK's names. Each socket gets its
 * own connection (forceNew); an OkSocketSslOption's headers go with every HTTP and WebSocket
 * request of it.
 */
public class IO {

    public static class Options extends io.socket.client.IO.Options {
    }

    public static Socket socket(String url, Options options) throws URISyntaxException {
        Options opts = options != null ? options : new Options();
        opts.forceNew = true;
        Map<String, String> headers = opts instanceof OkSocketSslOption ? ((OkSocketSslOption) opts).getHeaders() : null;
        if (headers != null && !headers.isEmpty()) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        request.header(header.getKey(), header.getValue());
                    }
                }
                return chain.proceed(request.build());
            }).build();
            opts.callFactory = client;
            opts.webSocketFactory = client;
        }
        return new Socket(io.socket.client.IO.socket(url, opts));
    }
}
