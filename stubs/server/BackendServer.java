package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's backend, which can't be had here: one HTTP server on 127.0.0.1 with
 * in-memory state. Each area registers its endpoints (one class per area, e.g. PointApi) and
 * computes every answer from the request and its state. Replies are wrapped as the app's beans
 * read them: {"meta":{"ecode":0,"emsg":""},"data":...}; an ApiError gives its ecode and emsg.
 * Text messages (SMS codes) are printed to the console instead of sent.
 *
 * Start: mvn -q compile exec:java@backend [-Dbackend.port=8080]; in tests: server.Backend.server.
 * The app points its hosts here with -Dokay.host=http://127.0.0.1:PORT, and the chat socket with
 * -Dokay.im.host (imSocketUrl()).
 */
public class BackendServer {

    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** A refusal with the backend's own code and message. */
    public static class ApiError extends RuntimeException {
        public final int ecode;

        public ApiError(int ecode, String emsg) {
            super(emsg);
            this.ecode = ecode;
        }
    }

    /** A reply sent as it is, without the meta/data envelope (of its own content type, if given). */
    public static class Raw {
        public final Object body;
        public final String contentType;

        public Raw(Object body) {
            this(body, null);
        }

        public Raw(Object body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** uid -> token of the signed-in users */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** uid -> the tokens that refreshes replaced, still that session's until it ends */
    private static final Map<String, Set<String>> refreshed = new ConcurrentHashMap<>();
    private static final Map<String, String> texts = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        // each area's endpoints
        PointApi.register(this);
        UploadApi.register(this);
        SmartStorageApi.register(this);
        PushApi.register(this);
        AccountApi.register(this);
        ImApi.register(this);
        WebApi.register(this);
        ServiceApi.register(this);
        OcrApi.register(this);
        StartApi.register(this);
        StudentApi.register(this);
        ContentApi.register(this);
        MemberApi.register(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    /** path without the leading "/", e.g. "sapi/passport/user/login" */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** the chat's socket.io server (ImApi), on a port of its own: the app's -Dokay.im.host */
    public String imSocketUrl() {
        return ImApi.socketUrl();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/{2,}", "/");
        Object reply;
        String contentType = null;
        int status = 200;
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            status = 404;
            reply = envelope(404, "no such endpoint: " + path, null);
        } else {
            try {
                Object data = endpoint.handle(new Request(exchange, path));
                reply = data instanceof Raw ? ((Raw) data).body : envelope(0, "", data);
                if (data instanceof Raw) contentType = ((Raw) data).contentType;
            } catch (ApiError e) {
                reply = envelope(e.ecode, e.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = envelope(500, String.valueOf(e), null);
            }
        }
        byte[] body = reply instanceof byte[] ? (byte[]) reply
                : (reply instanceof String ? (String) reply : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType != null ? contentType
                : reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> envelope(int ecode, String emsg, Object data) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("ecode", ecode);
        meta.put("emsg", emsg);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("meta", meta);
        reply.put("data", data);
        return reply;
    }

    /** Text messages go to the console instead of a phone; the last one per phone is kept. */
    public static void sms(String phone, String text) {
        System.out.println("[backend] SMS to " + phone + ": " + text);
        texts.put(phone, text);
    }

    /** the last text message sent to phone, or null */
    public static String lastSms(String phone) {
        return texts.get(phone);
    }

    /** Signs uid in with token (AccountApi's logins; tests may call it), ending its other session; the token it had */
    public static synchronized String signIn(String uid, String token) {
        refreshed.remove(uid);
        return sessions.put(uid, token);
    }

    /** Gives uid's session the new token (token_refresh); the token it replaces stays the session's until it ends */
    public static synchronized void refresh(String uid, String token) {
        String old = sessions.get(uid);
        if (old != null) refreshed.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(old);
        sessions.put(uid, token);
    }

    public static synchronized void signOut(String uid) {
        if (uid != null) {
            sessions.remove(uid);
            refreshed.remove(uid);
        }
    }

    /** whether token is the session of uid (the check of every endpoint of a signed-in user) */
    public static boolean signedIn(String uid, String token) {
        return uid != null && token != null
                && (token.equals(sessions.get(uid)) || refreshed.getOrDefault(uid, Set.of()).contains(token));
    }

    /** One request: query, form, JSON and multipart fields all read through param(). */
    public static class Request {
        public final String path;
        public final String method;
        public final Map<String, String> headers = new HashMap<>();
        public final JSONObject params = new JSONObject();
        public final Map<String, Part> files = new HashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, String path) throws IOException {
            this.path = path;
            this.method = exchange.getRequestMethod();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) in = new GZIPInputStream(in);
            body = readAll(in);
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (text.startsWith("{")) {
                params.putAll(JSON.parseObject(text));
            } else if (!text.isEmpty()) {
                parseForm(text);
            }
        }

        public String param(String name) {
            Object value = params.get(name);
            return value == null ? null : String.valueOf(value);
        }

        /** a parameter that must be there */
        public String need(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) throw new ApiError(1, "缺少参数 " + name);
            return value;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headStart = start + delimiter.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(body, delimiter, headStart);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (fileName != null) {
                    files.put(name, new Part(name, fileName, content));
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** An uploaded file of a multipart request. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final byte[] content;

        Part(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("backend.port", args.length > 0 ? args[0] : "8080"));
        BackendServer server = start(port);
        System.out.println("[backend] listening on " + server.url() + " (run the app with -Dokay.host=" + server.url()
                + " -Dokay.im.host=" + server.imSocketUrl() + ")");
    }
}
