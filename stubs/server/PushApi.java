package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push host (device management, OkayUrls.pushMessageHost). device/manage/register keeps a
 * device's JPush registration id under the uid of the request (header u; "" before login);
 * device/manage/session keeps, per student uid, the session status of each registration id
 * (1 logged in, 2 logged out), and needs the student's own u and a token, for a login the token
 * of the student's session (BackendServer.signedIn). Both take app_id and
 * third_register_info.jpush_id, and answer with what they now hold.
 */
public class PushApi {

    private static final Map<String, Set<String>> registrations = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Integer>> sessions = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        s.on("sapi/device/manage/register", request -> {
            String jpushId = jpushId(request);
            String uid = request.header("u") == null ? "" : request.header("u");
            Set<String> ids = registrations.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
            ids.add(jpushId);
            return Collections.singletonMap("registered", ids.size());
        });
        s.on("sapi/device/manage/session", request -> {
            String jpushId = jpushId(request);
            int status = request.params.getIntValue("session_status");
            if (status != 1 && status != 2) throw new BackendServer.ApiError(1, "session_status 应为 1 或 2");
            JSONObject user = request.params.getJSONObject("user_info");
            String uid = user == null ? null : user.getString("student_uid");
            if (uid == null || uid.isEmpty()) throw new BackendServer.ApiError(1, "缺少参数 user_info.student_uid");
            String token = request.header("token");
            if (!uid.equals(request.header("u")) || token == null || token.isEmpty()
                    || status == 1 && !BackendServer.signedIn(uid, token)) {
                throw new BackendServer.ApiError(9040003, "登录已失效");
            }
            sessions.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(jpushId, status);
            return Collections.singletonMap("session_status", status);
        });
    }

    private static String jpushId(BackendServer.Request request) {
        request.need("app_id");
        JSONObject info = request.params.getJSONObject("third_register_info");
        String id = info == null ? null : info.getString("jpush_id");
        if (id == null || id.isEmpty()) throw new BackendServer.ApiError(1, "缺少参数 third_register_info.jpush_id");
        return id;
    }

    /** the registration ids reported under uid ("" for those sent before login) */
    public static Set<String> registrations(String uid) {
        return Collections.unmodifiableSet(registrations.getOrDefault(uid, Collections.emptySet()));
    }

    /** registration id to session status (1 logged in, 2 logged out) of the student uid */
    public static Map<String, Integer> sessions(String uid) {
        return new HashMap<>(sessions.getOrDefault(uid, Collections.emptyMap()));
    }
}
