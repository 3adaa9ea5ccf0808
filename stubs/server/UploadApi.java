package server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File uploads (multipart): sapi/message/complain/uploadFile keeps the one file it gets and answers
 * {"symbol"} by which later requests name it.
 */
public class UploadApi {

    private static final Map<String, BackendServer.Part> files = new ConcurrentHashMap<>();
    private static final AtomicInteger count = new AtomicInteger();

    static void register(BackendServer s) {
        s.on("sapi/message/complain/uploadFile", request -> {
            String uid = request.need("uid");
            request.need("token");
            if (request.files.size() != 1) throw new BackendServer.ApiError(1, "请上传一个文件");
            BackendServer.Part part = request.files.values().iterator().next();
            if (part.content.length == 0) throw new BackendServer.ApiError(1, "文件为空");
            String symbol = "complain/" + uid + "/" + count.incrementAndGet() + "_" + part.fileName;
            files.put(symbol, part);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("symbol", symbol);
            return data;
        });
    }

    /** an uploaded file by its symbol, or null */
    public static BackendServer.Part file(String symbol) {
        return files.get(symbol);
    }
}
