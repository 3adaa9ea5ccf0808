package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The customer-service chat server, which can't be had; the commands are those of the
 * app's KFClient (KFClient.Protocol). Messages are kept per user in memory.
 * - HTTP, on the IM host (OkayUrls.imHost): HISTORY (self_id, latest_id, pull_num) gives
 *   {msg_record}: the newest pull_num messages older than latest_id, oldest first; READ (self_id,
 *   id) marks the service's messages to the user up to id read and answers {count}. Both need the
 *   uid and token of a signed-in user (BackendServer.signedIn), else ecode 70005.
 * - socket.io (OkayUrls.imMiddleHost; its own port, socketUrl()): a socket connects with the query
 *   uid and token; a user not signed in with that token gets "token_invalid" and nothing else.
 *   A "message" from the app ({s_send_id, receiver, mimetype, body, extra, sender_role}) is stored
 *   and echoed to the user's sockets, then answered by the AI service (sender_role "I") with the
 *   count of the user's messages; an empty text or a picture without url is refused (echo with
 *   ecode 1, not stored); a resend (same s_send_id) gets the stored echo again.
 * A test sends as a human agent through sendFromService (sender_role "K").
 */
public class ImApi {
    public static final String HISTORY = "v1/ailearn/warehouse/im/kefu/history_message";
    public static final String READ = "v1/ailearn/warehouse/im/kefu/report_satatuse";
    /** the service's id: the app's KF room (ChatRoom.ID_KF) */
    static final long SERVICE = 0;
    static final int UNREAD = 0, READ_STATUS = 2;

    private static final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    private static long lastId, lastTime;
    private static SocketIOServer socket;

    static void register(BackendServer s) {
        s.on(HISTORY, ImApi::history);
        s.on(READ, ImApi::read);
        startSocket();
    }

    /** Signs the user in (BackendServer.signIn); the sockets of another token of the user are displaced ("token_invalid"). */
    public static void signIn(String uid, String token) {
        String old = BackendServer.signIn(uid, token);
        if (old != null && !old.equals(token) && socket != null) {
            for (SocketIOClient client : socket.getRoomOperations(uid).getClients()) refuse(client, uid);
        }
    }

    /** an agent's text to the user, pushed to the user's sockets; the stored record */
    public static Map<String, Object> sendFromService(String uid, String text) {
        return push(uid, record(SERVICE, Long.parseLong(uid), "K", "S", "text", text));
    }

    /** the user's messages, oldest first */
    public static List<Map<String, Object>> messages(String uid) {
        List<Map<String, Object>> list = messages.get(uid);
        if (list == null) return Collections.emptyList();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** the socket.io server's URL (OkayUrls.imMiddleHost follows -Dokay.im.host) */
    public static String socketUrl() {
        return "http://127.0.0.1:" + socket.getConfiguration().getPort();
    }

    private static synchronized void startSocket() {
        if (socket != null) return;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            config.setPort(free.getLocalPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        socket = new SocketIOServer(config);
        socket.addConnectListener(client -> {
            String uid = client.getHandshakeData().getSingleUrlParam("uid");
            if (BackendServer.signedIn(uid, client.getHandshakeData().getSingleUrlParam("token"))) {
                client.set("uid", uid);
                client.joinRoom(uid);
            } else {
                refuse(client, uid);
            }
        });
        socket.addEventListener("message", Map.class, (client, data, ack) -> {
            String uid = client.get("uid");
            if (uid == null || !client.getAllRooms().contains(uid)) {
                client.sendEvent("token_invalid");
            } else {
                receive(uid, (Map<?, ?>) data);
            }
        });
        socket.start();
    }

    private static void refuse(SocketIOClient client, String uid) {
        if (uid != null) client.leaveRoom(uid);
        client.sendEvent("token_invalid");
    }

    /** a message from the app: stored, echoed, and answered */
    private static void receive(String uid, Map<?, ?> data) {
        String sendId = String.valueOf(data.get("s_send_id"));
        for (Map<String, Object> stored : messages(uid)) {
            if (sendId.equals(stored.get("s_send_id"))) {
                socket.getRoomOperations(uid).sendEvent("message", stored);
                return;
            }
        }
        String mimetype = String.valueOf(data.get("mimetype"));
        String body = data.get("body") == null ? "" : String.valueOf(data.get("body"));
        Map<String, Object> record = record(Long.parseLong(uid), SERVICE, String.valueOf(data.get("sender_role")), "K", mimetype, body);
        record.put("s_send_id", sendId);
        record.put("extra", data.get("extra"));
        String refusal = "text".equals(mimetype) && body.trim().isEmpty() ? "消息不能为空"
                : "image".equals(mimetype) && !body.contains("\"url\"") ? "图片地址缺失" : null;
        if (refusal != null) {
            record.put("ecode", 1);
            record.put("emsg", refusal);
            socket.getRoomOperations(uid).sendEvent("message", record);
            return;
        }
        push(uid, record);
        long count = messages(uid).stream().filter(m -> !Long.valueOf(SERVICE).equals(m.get("sender"))).count();
        push(uid, record(SERVICE, Long.parseLong(uid), "I", "S", "text", "已收到您的第" + count + "条消息，客服会尽快回复您"));
    }

    private static synchronized Map<String, Object> record(long sender, long receiver, String senderRole, String receiverRole,
                                                           String mimetype, String body) {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", ++lastId);
        record.put("bussiness_id", 1);
        record.put("create_time", lastTime);
        record.put("sender", sender);
        record.put("receiver", receiver);
        record.put("mimetype", mimetype);
        record.put("body", body);
        record.put("status", UNREAD);
        record.put("msgtype", "chat");
        record.put("sender_role", senderRole);
        record.put("receiver_role", receiverRole);
        return record;
    }

    private static Map<String, Object> push(String uid, Map<String, Object> record) {
        List<Map<String, Object>> list = messages.computeIfAbsent(uid, k -> new ArrayList<>());
        synchronized (list) {
            list.add(record);
        }
        if (socket != null) socket.getRoomOperations(uid).sendEvent("message", record);
        return record;
    }

    private static String user(BackendServer.Request r) {
        String uid = r.param("uid");
        if (!BackendServer.signedIn(uid, r.param("token"))) throw new BackendServer.ApiError(70005, "登录已失效，请重新登录");
        if (!uid.equals(r.need("self_id"))) throw new BackendServer.ApiError(1, "self_id 不是当前用户");
        return uid;
    }

    private static Object history(BackendServer.Request r) {
        String uid = user(r);
        String latest = r.param("latest_id");
        int pullNum = r.param("pull_num") == null ? 20 : Integer.parseInt(r.param("pull_num"));
        List<Map<String, Object>> older = new ArrayList<>();
        for (Map<String, Object> m : messages(uid)) {
            if (latest == null || (Long) m.get("id") < Long.parseLong(latest)) older.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msg_record", older.subList(Math.max(0, older.size() - pullNum), older.size()));
        return data;
    }

    private static Object read(BackendServer.Request r) {
        String uid = user(r);
        long upTo = Long.parseLong(r.need("id"));
        int count = 0;
        for (Map<String, Object> m : messages(uid)) {
            if (Long.valueOf(SERVICE).equals(m.get("sender")) && (Long) m.get("id") <= upTo
                    && !Integer.valueOf(READ_STATUS).equals(m.put("status", READ_STATUS))) {
                count++;
            }
        }
        return Collections.singletonMap("count", count);
    }
}
