package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web pages' and lessons' endpoints, and the H5 host's pages.
 * - Scan login: a computer's login page gets a code (scan_login/qrcode; its QR is scanLoginQr);
 *   the app sends the scanned code with a signed-in student's uid/token to discern_qrcode, which
 *   takes a code once within CODE_LIFE_MS (else SCAN_CODE_EXPIRED) and answers result 1 with the
 *   confirmation page; that page's confirm signs the computer in, which scan_login/status tells it.
 * - Join class: classes a test adds (addClass) under their class code; class_code_info answers
 *   the class of a code (joinClassQr is the code's QR).
 * - Course list: courses a test adds (addCourse); type 1 the ones not over (course_state 1 running,
 *   2 not started), type 2 the ones over, in start order, pages of page_size from page_no 1.
 * - valvoza_token: a fresh shop token pair per call; micro_data_report keeps each report per uid.
 * - The H5 pages (plusapi/pages/...) and the student space pages are small HTML pages that read
 *   the app's window.okay.getJsonData() (or the space's cookie) and answer with window.okay.sendMessage.
 * Every endpoint but the pages needs a signed-in student, else TOKEN_INVALID.
 */
public class WebApi {

    static final int TOKEN_INVALID = 9040003;
    /** the app's silent code for a scan-login code that is unknown, used or too old */
    static final int SCAN_CODE_EXPIRED = 9043032;
    static final long CODE_LIFE_MS = 2 * 60 * 1000;
    private static final String HTML = "text/html; charset=utf-8";

    /** a scan-login code: who took it and whether the computer is signed in */
    private static class ScanCode {
        final long expiry = System.currentTimeMillis() + CODE_LIFE_MS;
        String uid;
        boolean confirmed;
    }

    public static class Course {
        public String id, name, teacher, url;
        public long start, end;
        public int source, label;
    }

    private static final Map<String, ScanCode> scanCodes = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> classes = new ConcurrentHashMap<>();
    private static final List<Course> courses = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, List<Map<String, Object>>> microReports = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        s.on("sapi/passport/scan_login/qrcode", r -> Collections.singletonMap("code", newScanCode()));
        s.on("sapi/passport/scan_login/discern_qrcode", r -> {
            String uid = user(r);
            ScanCode code = scanCodes.get(r.need("code"));
            if (code == null || code.uid != null || code.expiry < System.currentTimeMillis()) {
                throw new BackendServer.ApiError(SCAN_CODE_EXPIRED, "二维码已失效，请刷新后重新扫描");
            }
            code.uid = uid;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("result", 1);
            data.put("redirectUrl", host(r) + "plusapi/pages/scanlogin?code=" + r.param("code"));
            return data;
        });
        s.on("sapi/passport/scan_login/confirm", r -> {
            String uid = user(r);
            ScanCode code = scanCodes.get(r.need("code"));
            if (code == null || !uid.equals(code.uid)) throw new BackendServer.ApiError(SCAN_CODE_EXPIRED, "二维码已失效");
            code.confirmed = true;
            return Collections.singletonMap("confirmed", 1);
        });
        s.on("sapi/passport/scan_login/status", r -> {
            ScanCode code = scanCodes.get(r.need("code"));
            if (code == null) throw new BackendServer.ApiError(SCAN_CODE_EXPIRED, "二维码已失效");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("scanned", code.uid == null ? 0 : 1);
            data.put("confirmed", code.confirmed ? 1 : 0);
            data.put("uid", code.confirmed ? code.uid : null);
            return data;
        });
        s.on("sapi/student/join_class/class_code_info", r -> {
            user(r);
            Map<String, Object> info = classes.get(r.need("encrypt_code"));
            if (info == null) throw new BackendServer.ApiError(1, "班级码无效，请确认后重新扫描");
            return info;
        });
        s.on("sapi/course/course_online/course_list", WebApi::courseList);
        s.on("sapi/course/course_online/valvoza_token", r -> {
            String uid = user(r);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token_key", "xe_" + uid);
            data.put("token_value", UUID.randomUUID().toString());
            return data;
        });
        s.on("sapi/record/user_log/micro_data_report", r -> {
            String uid = user(r);
            Map<String, Object> report = new LinkedHashMap<>(r.params);
            report.remove("token");
            List<Map<String, Object>> list = microReports.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>()));
            list.add(report);
            return Collections.singletonMap("count", list.size());
        });
        s.on("sapi/record/user_log/micro_list", r -> Collections.singletonMap("list", microReports(user(r))));
        // the H5 host's pages
        s.on("plusapi/pages/useragreement", r -> page(
                "USER_PROTOCOL".equals(r.param("config_sign")) ? "用户协议" : "隐私政策",
                "<p>" + ("USER_PROTOCOL".equals(r.param("config_sign")) ? "OK智慧学习用户协议。" : "OK智慧学习隐私政策。") + "</p>",
                ""));
        s.on("plusapi/pages/klearned", r -> page("学过", "<ul id='list'></ul><p id='empty'></p>",
                "var d=JSON.parse(window.okay.getJsonData());"
                        + "post('/sapi/record/user_log/micro_list',{uid:d.uid,token:d.token},function(j){"
                        + "var l=(j.data||{}).list||[];document.getElementById('empty').innerText=l.length?'':'还没有学过的微课';"
                        + "l.forEach(function(x){var li=document.createElement('li');li.innerText='微课 '+x.resid;document.getElementById('list').appendChild(li);});});"));
        s.on("plusapi/pages/scanlogin", r -> page("确认登录", "<p>确认在电脑上登录OK智慧学习？</p>"
                        + "<button onclick='ok()'>确认登录</button><button onclick=\"window.okay.sendMessage(4003,'','')\">取消</button>",
                "function ok(){var d=JSON.parse(window.okay.getJsonData());"
                        + "post('/sapi/passport/scan_login/confirm',{uid:d.uid,token:d.token,code:'" + js(r.need("code")) + "'},"
                        + "function(){window.okay.sendMessage(4003,'','');});}"));
        s.on("plusapi/pages/xdfliving", r -> {
            Course course = course(r.need("course_id"));
            return page(course == null ? "直播" : course.name, "<p>" + (course == null ? "课程不存在" : "主讲：" + course.teacher) + "</p>",
                    "");
        });
        for (String path : new String[]{"preview", "homework"}) {
            s.on(path, r -> {
                String token = cookie(r, "student_web_id");
                String body = token == null || token.isEmpty() ? "<p>请先登录</p>"
                        : "<p>" + ("preview".equals(r.path) ? "预学" : "巩固") + "任务</p><p>请求 " + r.header("requestId") + "</p>";
                return page("preview".equals(r.path) ? "预学" : "巩固", body, "");
            });
        }
    }

    private static Object courseList(BackendServer.Request r) {
        user(r);
        int type = Integer.parseInt(r.need("type"));
        int page = Integer.parseInt(r.need("page_no"));
        int size = Integer.parseInt(r.need("page_size"));
        long now = System.currentTimeMillis();
        List<Map<String, Object>> all = new ArrayList<>();
        List<Course> sorted;
        synchronized (courses) {
            sorted = new ArrayList<>(courses);
        }
        sorted.sort((a, b) -> Long.compare(a.start, b.start));
        for (Course c : sorted) {
            boolean over = c.end <= now;
            if (over != (type == 2)) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", c.id);
            item.put("course_id", c.id);
            item.put("course_name", c.name);
            item.put("teacher_name", c.teacher);
            item.put("start_time", c.start);
            item.put("end_time", c.end);
            item.put("course_time", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(c.start)));
            item.put("course_video_url", c.url);
            item.put("course_state", c.start <= now ? 1 : 2);
            item.put("source_type", c.source);
            Map<String, Object> label = new LinkedHashMap<>();
            label.put("label_id", c.label);
            label.put("label_name", c.label == 2 ? "会员" : "免费");
            item.put("course_label", label);
            all.add(item);
        }
        int from = Math.min((page - 1) * size, all.size());
        return Collections.singletonMap("list", all.subList(from, Math.min(from + size, all.size())));
    }

    /** A class students join with the code [encryptCode]. */
    public static void addClass(String encryptCode, String classId, String className, String gradeName, String schoolName, String teacherName) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("class_id", classId);
        info.put("class_name", className);
        info.put("grade_name", gradeName);
        info.put("school_name", schoolName);
        info.put("teacher_name", teacherName);
        info.put("encrypt_code", encryptCode);
        classes.put(encryptCode, info);
    }

    /** A course from start to end (epoch ms); source 1 XDF (its web page), 3 the app's own video; label 2 members only. */
    public static Course addCourse(String id, String name, String teacher, long start, long end, int source, int label, String url) {
        Course c = new Course();
        c.id = id;
        c.name = name;
        c.teacher = teacher;
        c.start = start;
        c.end = end;
        c.source = source;
        c.label = label;
        c.url = url;
        courses.add(c);
        return c;
    }

    public static void clearCourses() {
        courses.clear();
    }

    /** A scan-login code as the computer's login page gets it. */
    public static String newScanCode() {
        String code = UUID.randomUUID().toString().replace("-", "");
        scanCodes.put(code, new ScanCode());
        return code;
    }

    /** The QR text of the computer's login page for [code]: what the app scans. */
    public static String scanLoginQr(String host, String code) {
        return host + "/plusapi/pages/pclogin?okapp_stu_scan=1001&code=" + code;
    }

    /** The QR text of a class code. */
    public static String joinClassQr(String host, String encryptCode) {
        return host + "/plusapi/pages/joinclass?okapp_comn_scan=1001&code=" + encryptCode;
    }

    /** The micro-lesson reports of uid, oldest first. */
    public static List<Map<String, Object>> microReports(String uid) {
        return new ArrayList<>(microReports.getOrDefault(uid, Collections.emptyList()));
    }

    private static Course course(String id) {
        synchronized (courses) {
            for (Course c : courses) if (c.id.equals(id)) return c;
        }
        return null;
    }

    /** the signed-in student of the request (uid/token as params or headers u/token) */
    private static String user(BackendServer.Request r) {
        String uid = r.param("uid") != null ? r.param("uid") : r.header("u");
        String token = r.param("token") != null ? r.param("token") : r.header("token");
        if (!BackendServer.signedIn(uid, token)) throw new BackendServer.ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
        return uid;
    }

    private static String host(BackendServer.Request r) {
        return "http://" + r.header("host") + "/";
    }

    private static String cookie(BackendServer.Request r, String name) {
        String cookies = r.header("cookie");
        if (cookies == null) return null;
        for (String c : cookies.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    private static String js(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    /** a small HTML page with the helper post(path, params, done) for its script */
    private static BackendServer.Raw page(String title, String body, String script) {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title>"
                + "<meta name='viewport' content='width=device-width'></head><body>" + body
                + "<script>function post(p,d,done){var x=new XMLHttpRequest();x.open('POST',p);"
                + "x.setRequestHeader('Content-Type','application/json');"
                + "x.onload=function(){done(JSON.parse(x.responseText));};x.send(JSON.stringify(d));}"
                + script + "</script></body></html>";
        return new BackendServer.Raw(html, HTML);
    }
}
