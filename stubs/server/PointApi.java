package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The point host (dot report): log/report takes {"app_name", "logs": [event, ...]} with the token
 * and u headers, keeps every event and answers how many it took and holds.
 */
public class PointApi {

    /** One stored event with who sent it. */
    public static class Event {
        public final String appName;
        public final String token;
        public final String uid;
        public final JSONObject log;

        Event(String appName, String token, String uid, JSONObject log) {
            this.appName = appName;
            this.token = token;
            this.uid = uid;
            this.log = log;
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    static void register(BackendServer s) {
        s.on("log/report", request -> {
            String appName = request.need("app_name");
            JSONArray logs = request.params.getJSONArray("logs");
            if (logs == null || logs.isEmpty()) throw new BackendServer.ApiError(1, "缺少参数 logs");
            for (int i = 0; i < logs.size(); i++) {
                events.add(new Event(appName, request.header("token"), request.header("u"), logs.getJSONObject(i)));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("received", logs.size());
            data.put("total", events.size());
            return data;
        });
    }

    /** the events received so far, oldest first */
    public static List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
