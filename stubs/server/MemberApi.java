package server;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Membership (sapi/user/member/info, member/open) and the member offers
 * (sapi/platform/app_config/new_protocol, config_sign STUDENT_RECEIVE_ONE_STAR_MEMBER and
 * STUDENT_ONE_FREE_MEMBER). Nobody is a member and member/open refuses: only a test's own call
 * makeMember(uid) makes one. The offers are kept by config_sign (protocols), with a version each.
 */
public class MemberApi {

    static final int RIGHT_ID = 1;
    static final String RIGHT_NAME = "名师微课";

    /** uid -> the membership's start (ms) */
    private static final Map<String, Long> members = new ConcurrentHashMap<>();
    /** config_sign -> {title, content, version} */
    static final Map<String, String[]> protocols = new ConcurrentHashMap<>();

    static {
        protocols.put("STUDENT_RECEIVE_ONE_STAR_MEMBER", new String[]{"领取一星会员",
                "<p>开通一星会员，观看全部名师微课。</p>", "1"});
        protocols.put("STUDENT_ONE_FREE_MEMBER", new String[]{"会员开通说明",
                "<p>会员开通后可在“我的-会员”中查看权益。</p>", "1"});
    }

    static void register(BackendServer s) {
        s.on("sapi/user/member/info", r -> {
            ContentApi.user(r);
            Long since = members.get(r.param("uid"));
            Map<String, Object> data = ContentApi.map("member_right_id", RIGHT_ID, "member_right_name", RIGHT_NAME,
                    "need_open_member", since == null ? 1 : 0);
            if (since != null && !"0".equals(r.param("need_right_info"))) {
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                data.put("member_right_info", ContentApi.map(
                        "right_content", Arrays.asList(ContentApi.map("title", RIGHT_NAME, "description", "观看全部名师微课")),
                        "right_start_time", day.format(new Date(since)),
                        "right_end_time", day.format(new Date(since + 365L * 24 * 3600 * 1000))));
            }
            return data;
        });
        s.on("sapi/user/member/open", r -> {
            ContentApi.user(r);
            throw new BackendServer.ApiError(1, "暂不能开通会员");
        });
        s.on("sapi/platform/app_config/new_protocol", r -> {
            String[] p = protocols.get(r.need("config_sign"));
            if (p == null) return StartApi.newProtocol(r);
            Map<String, Object> data = ContentApi.map("update_status", 0, "version", p[2]);
            if (!"2".equals(r.param("need_data"))) {
                data.put("protocol_info", ContentApi.map("title", p[0], "content", p[1]));
            }
            return data;
        });
    }

    /** A test's own call: uid is a member from now on. */
    public static void makeMember(String uid) {
        members.putIfAbsent(uid, System.currentTimeMillis());
    }

    public static boolean isMember(String uid) {
        return members.containsKey(uid);
    }
}
