package server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The upload host (OkayUrls.uploadFileHost) of the upload SDK (com.lorvavik.sdk.smartstorage):
 * upload tokens (file/token), batches of unique file keys (file/getBatchUniqueId) and the IDC
 * upload (file/fileSave, multipart); and Qiniu's upload host (POST to the root with key, token and
 * file: the Qiniu stand-in posts to the host in -Dqiniu.upload.host, set to this server by the
 * tests). Every upload-host call needs the headers uid and token of a signed-in user
 * (BackendServer.signedIn), else ecode 70005. Uploaded bytes are kept by key
 * (file(key)).
 */
public class SmartStorageApi {
    static final int TOKEN_INVALID = 70005;
    static final long TOKEN_LIFE_MS = 60 * 60 * 1000;

    /** Qiniu upload token -> its expiry */
    private static final Map<String, Long> qiniuTokens = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    static void register(BackendServer s) {
        s.on("file/token", SmartStorageApi::token);
        s.on("file/getBatchUniqueId", SmartStorageApi::uniqueIds);
        s.on("file/fileSave", SmartStorageApi::idcSave);
        s.on("", SmartStorageApi::qiniuUpload);
    }

    /** The bytes uploaded under this key, or null. */
    public static byte[] file(String key) {
        return files.get(key);
    }

    private static void checkSession(BackendServer.Request r) {
        String uid = r.header("uid");
        String token = r.header("token");
        if (!BackendServer.signedIn(uid, token)) {
            throw new BackendServer.ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
        }
    }

    /** body {"entity":{"fileType","fileTypeCode","tokenType"}}; tokenType 1 Qiniu, 2 Aliyun */
    private static Object token(BackendServer.Request r) {
        checkSession(r);
        com.alibaba.fastjson.JSONObject entity = r.params.getJSONObject("entity");
        if (entity == null || entity.getString("fileType") == null) {
            throw new BackendServer.ApiError(1, "缺少参数 entity.fileType");
        }
        long expire = System.currentTimeMillis() + TOKEN_LIFE_MS;
        Map<String, Object> data = new LinkedHashMap<>();
        String token = UUID.randomUUID().toString().replace("-", "");
        if ("1".equals(entity.getString("tokenType"))) {
            qiniuTokens.put(token, expire);
        } else {
            data.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            data.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        }
        data.put("token", token);
        data.put("bucket", "okay-upload");
        data.put("domainName", r.header("host") + "/files");
        data.put("expireTime", expire);
        return data;
    }

    /** body {"number": n}: n (1 to 100) keys never given out before */
    private static Object uniqueIds(BackendServer.Request r) {
        checkSession(r);
        int number = Math.max(1, Math.min(100, Integer.parseInt(r.need("number"))));
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < number; i++) {
            keys.add(Long.toString(ids.incrementAndGet(), 36));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uniqueIds", keys);
        return data;
    }

    /** multipart: file, fileName (the key), fileType, fileTypeCode */
    private static Object idcSave(BackendServer.Request r) {
        checkSession(r);
        BackendServer.Part file = r.files.get("file");
        if (file == null) throw new BackendServer.ApiError(1, "缺少文件 file");
        String key = r.need("fileName");
        files.put(key, file.content);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", "http://" + r.header("host") + "/files/" + key);
        return data;
    }

    /** Qiniu's form upload: key, token, file; answers {"key","hash"} as Qiniu does. */
    private static Object qiniuUpload(BackendServer.Request r) throws Exception {
        Long expire = qiniuTokens.get(String.valueOf(r.param("token")));
        if (expire == null || expire < System.currentTimeMillis()) {
            throw new IllegalStateException("bad token");
        }
        BackendServer.Part file = r.files.get("file");
        if (file == null) throw new IllegalStateException("no file");
        // The hash here is the plain hex SHA-1 of the whole file, unlike Qiniu, whose hash is its
        // etag: a URL-safe Base64 string built from SHA-1 digests of the file's 4 MB blocks.
        String hash = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(file.content)).toString(16);
        String key = r.param("key") != null ? r.param("key") : hash;
        files.put(key, file.content);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("key", key);
        reply.put("hash", hash);
        return new BackendServer.Raw(reply);
    }
}
