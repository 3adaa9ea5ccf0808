package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Complaints about the customer service. sapi/message/complain/uploadFile (multipart) keeps the one
 * file it gets and answers {"symbol"} by which later requests name it;
 * sapi/message/complain/submit keeps a complaint (reason comTypeId/comType, comContent, the parties,
 * comScreenShots: the comma-joined symbols of the user's own uploads) and answers {complainId}; it
 * refuses a complaint without a reason or with a picture the user did not upload. Both need the uid
 * and token of a signed-in user (BackendServer.signedIn), else ecode 70005.
 */
public class UploadApi {

    private static final Map<String, BackendServer.Part> files = new ConcurrentHashMap<>();
    private static final AtomicInteger count = new AtomicInteger();
    private static final Map<String, List<Map<String, Object>>> complaints = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        s.on("sapi/message/complain/uploadFile", request -> {
            String uid = user(request);
            if (request.files.size() != 1) throw new BackendServer.ApiError(1, "请上传一个文件");
            BackendServer.Part part = request.files.values().iterator().next();
            if (part.content.length == 0) throw new BackendServer.ApiError(1, "文件为空");
            String symbol = "complain/" + uid + "/" + count.incrementAndGet() + "_" + part.fileName;
            files.put(symbol, part);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("symbol", symbol);
            return data;
        });
        s.on("sapi/message/complain/submit", request -> {
            String uid = user(request);
            if (request.param("comTypeId") == null || request.param("comType") == null || request.param("comType").isEmpty()) {
                throw new BackendServer.ApiError(1, "请选择投诉原因");
            }
            List<String> pictures = new ArrayList<>();
            for (String symbol : request.need("comScreenShots").split(",")) {
                if (!files.containsKey(symbol) || !symbol.startsWith("complain/" + uid + "/")) {
                    throw new BackendServer.ApiError(1, "图片不存在：" + symbol);
                }
                pictures.add(symbol);
            }
            Map<String, Object> complaint = new LinkedHashMap<>();
            complaint.put("complainId", "c" + count.incrementAndGet());
            for (String key : new String[]{"comTypeId", "comType", "comContent", "complainer", "complainerId", "beComplainer", "beComplainerId"}) {
                complaint.put(key, request.param(key));
            }
            complaint.put("pictures", pictures);
            complaints.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>())).add(complaint);
            return Collections.singletonMap("complainId", complaint.get("complainId"));
        });
    }

    /** the uid of a signed-in user (BackendServer.signedIn), else ecode 70005 */
    private static String user(BackendServer.Request request) {
        String uid = request.param("uid");
        if (!BackendServer.signedIn(uid, request.param("token"))) throw new BackendServer.ApiError(70005, "登录已失效，请重新登录");
        return uid;
    }

    /** the complaints uid submitted, oldest first */
    public static List<Map<String, Object>> complaints(String uid) {
        return new ArrayList<>(complaints.getOrDefault(uid, Collections.emptyList()));
    }

    /** an uploaded file by its symbol, or null */
    public static BackendServer.Part file(String symbol) {
        return files.get(symbol);
    }
}
