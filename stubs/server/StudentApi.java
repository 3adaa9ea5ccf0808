package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The student app's own endpoints on the base host.
 * - sapi/platform/app_config/app_update {product_id, versioncode}: the newest release of the app
 *   (UpdateApkModel; OkayUpdateApkResponse.Data {type, title, prompt, url, versionname,
 *   versioncode}), null while none is published. type 2 (forced) when the asking versioncode is
 *   below the release's minimum supported version, else 1. url points at download/apk/NAME on this
 *   server (the request's Host), which serves the release's APK bytes.
 * Tests publish a release with publishRelease.
 */
public class StudentApi {

    private static class Release {
        int versionCode, minVersionCode;
        String versionName, fileName;
        byte[] apk;
    }

    private static volatile Release release;
    private static BackendServer server;

    static void register(BackendServer s) {
        server = s;
        s.on("sapi/platform/app_config/app_update", r -> {
            if (!"3".equals(r.need("product_id"))) throw new BackendServer.ApiError(1, "未知的产品");
            int asking = Integer.parseInt(r.need("versioncode"));
            Release rel = release;
            if (rel == null) return null;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("type", asking < rel.minVersionCode ? 2 : 1);
            data.put("title", "发现新版本 " + rel.versionName);
            data.put("prompt", asking < rel.minVersionCode ? "当前版本已停用，请更新后使用" : "新版本体验更好，建议更新");
            data.put("url", "http://" + r.header("host") + "/download/apk/" + rel.fileName);
            data.put("versionname", rel.versionName);
            data.put("versioncode", rel.versionCode);
            return data;
        });
    }

    /**
     * Publishes a release of the student app (replacing the previous one), its APK served as
     * download/apk/stu_VERSIONNAME.apk; versions below minVersionCode must update.
     */
    public static synchronized void publishRelease(int versionCode, String versionName, int minVersionCode, byte[] apk) {
        Release rel = new Release();
        rel.versionCode = versionCode;
        rel.versionName = versionName;
        rel.minVersionCode = minVersionCode;
        rel.fileName = "stu_" + versionName + ".apk";
        rel.apk = apk;
        server.on("download/apk/" + rel.fileName, r -> new BackendServer.Raw(rel.apk));
        release = rel;
    }
}
