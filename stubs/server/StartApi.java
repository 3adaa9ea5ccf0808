package server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's configured protocols (baseHost):
 * - sapi/platform/app_config/new_protocol {config_sign, config_version, need_data, product_id}:
 *   {update_status, version, protocol_info:{title, content}} of the protocol named config_sign.
 *   update_status is 1 when the caller names a version it has confirmed (not empty, not "0") and a
 *   newer one is out, else 0; protocol_info comes with need_data=1 only.
 * The privacy protocol that the splash confirms (SEPARATE_CONFIRM_PROTOCOL) is at version 1; a
 * test publishes a newer one with publish(). An unknown config_sign is refused (1).
 */
public class StartApi {

    static class Protocol {
        final int version;
        final String title, content;

        Protocol(int version, String title, String content) {
            this.version = version;
            this.title = title;
            this.content = content;
        }
    }

    private static final Map<String, Protocol> protocols = new ConcurrentHashMap<>();

    static {
        publish("SEPARATE_CONFIRM_PROTOCOL", "用户协议与隐私政策",
                "请阅读<a href=\"useragreement?config_sign=USER_PROTOCOL\">《用户协议》</a>和"
                        + "<a href=\"useragreement?config_sign=PRIVACY_PROTOCOL\">《隐私政策》</a>。");
    }

    static void register(BackendServer s) {
        s.on("sapi/platform/app_config/new_protocol", StartApi::newProtocol);
    }

    /** new_protocol for the protocols named here (MemberApi hands on the config_signs it does not know) */
    static Object newProtocol(BackendServer.Request r) {
        {
            Protocol protocol = protocols.get(r.need("config_sign"));
            if (protocol == null) throw new BackendServer.ApiError(1, "没有该配置");
            String confirmed = r.param("config_version");
            boolean known = confirmed != null && !confirmed.isEmpty() && !"0".equals(confirmed);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("update_status", known && Integer.parseInt(confirmed) < protocol.version ? 1 : 0);
            data.put("version", String.valueOf(protocol.version));
            if ("1".equals(r.param("need_data"))) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("title", protocol.title);
                info.put("content", protocol.content);
                data.put("protocol_info", info);
            }
            return data;
        }
    }

    /** Publishes the next version of the protocol configSign (its first is version 1); the new version. */
    public static int publish(String configSign, String title, String content) {
        return protocols.compute(configSign, (k, old) ->
                new Protocol(old == null ? 1 : old.version + 1, title, content)).version;
    }
}
