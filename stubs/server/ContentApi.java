package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * The content endpoints of the magic mirror and the observatory (baseHost sapi/content/...), and
 * the subjects a photo may be analysed in (sapi/platform/app_config/subject_list).
 * The catalog (subjects, knowledge points, their lessons) is the same for everyone; each student
 * has his own state: the weak knowledge points in his magic mirror with their grasp degree, the
 * learned ones, his magic-photo analyses and his photo tasks. A new student starts with none;
 * analyses and tasks come in through addAnalysis/addTask (the photo stand-in's or a test's call)
 * or a photo the app submits (magic/task_submit, an analysis in progress),
 * a successful analysis puts its knowledge points into the mirror, and the app's change_k_state
 * adds (2) or learns (1) one. Every call needs the uid and token of a signed-in user.
 * witch/subject_list and observe/k_list are the stand-in's paths: the real ones are not in the
 * tree. Played lesson videos are reported to WebApi's micro_data_report.
 */
public class ContentApi {

    static final int PAGE_TASKS = 10;
    /** grasp-level id (k_attribute's degree_list, change_k_state's k_degree_id) to degree */
    static final String[] DEGREES = {null, "A", "B", "C"};

    static final class Point {
        final int kid;
        final String name, subjectId, diff;
        final int important, difficult;

        Point(int kid, String name, String subjectId, String diff, int important, int difficult) {
            this.kid = kid; this.name = name; this.subjectId = subjectId; this.diff = diff;
            this.important = important; this.difficult = difficult;
        }
    }

    static final class Analysis {
        long taskId, createdAt;
        String subjectId, imageUrl, failReason;
        int status;
        String degree;
        List<Integer> kids;
    }

    static final class Task {
        long taskId;
        String name, teacherName, tag, tip;
        int questionCount, analysisCount;
        List<String> images;
    }

    static final class User {
        /** kid -> when it joined the mirror; the newest first in the lists */
        final Map<Integer, Long> mirror = new ConcurrentHashMap<>();
        /** kid -> the analysis that put it there (its tag) */
        final Map<Integer, Long> fromAnalysis = new ConcurrentHashMap<>();
        final Map<Integer, String> degrees = new ConcurrentHashMap<>();
        final List<Integer> learned = Collections.synchronizedList(new ArrayList<>());
        final List<Analysis> analyses = Collections.synchronizedList(new ArrayList<>());
        final List<Task> tasks = Collections.synchronizedList(new ArrayList<>());
    }

    static final Map<String, String> subjects = new LinkedHashMap<>();
    static final Map<Integer, Point> points = new LinkedHashMap<>();
    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);
    private static final AtomicLong clock = new AtomicLong();

    static {
        String[][] catalog = {
                {"2", "数学", "一元二次方程的解法", "函数的单调性", "三角形全等的判定", "分式的运算"},
                {"1", "语文", "文言文实词", "病句的辨析", "修辞手法"},
                {"3", "英语", "现在完成时", "定语从句", "被动语态"},
                {"5", "物理", "牛顿第二定律", "欧姆定律", "光的折射"},
        };
        int kid = 100;
        for (String[] s : catalog) {
            subjects.put(s[0], s[1]);
            for (int i = 2; i < s.length; i++, kid++) {
                points.put(kid, new Point(kid, s[i], s[0], String.valueOf(1 + kid % 4), kid % 2, kid % 3 == 0 ? 1 : 0));
            }
        }
    }

    static void register(BackendServer s) {
        s.on("sapi/content/witch/subject_list", r -> subjectList(user(r)));
        s.on("sapi/content/witch/knowlege_list", ContentApi::knowledgeList);
        s.on("sapi/content/witch/change_k_state", ContentApi::changeState);
        s.on("sapi/content/witch/k_attribute", ContentApi::attribute);
        s.on("sapi/content/observe/k_list", ContentApi::observeList);
        s.on("sapi/content/observe/weike_list", ContentApi::lessonList);
        s.on("sapi/content/observe/weike_detail", ContentApi::lessonDetail);
        s.on("sapi/content/magic/analyse_list", ContentApi::analyseList);
        s.on("sapi/content/magic/analyse_detail", r -> analysis(r, user(r), Long.parseLong(r.need("task_id"))));
        s.on("sapi/content/magic/historyList", ContentApi::taskList);
        s.on("sapi/content/magic/historyDetail", ContentApi::taskDetail);
        s.on("sapi/platform/app_config/subject_list", ContentApi::photoSubjects);
        s.on("sapi/content/magic/task_submit", ContentApi::submitPhoto);
    }

    // ---- what the photo stand-in (or a test) records for a student ----

    /**
     * A magic photo of one subject: status 0 analysing, 1 analysed (its knowledge points join the
     * mirror with degree), 2 failed (failReason); the task id.
     */
    public static long addAnalysis(String uid, String subjectId, int status, String imageUrl, String degree,
                                   String failReason, Integer... kids) {
        Analysis a = new Analysis();
        a.taskId = ids.incrementAndGet();
        a.createdAt = System.currentTimeMillis() - clock.incrementAndGet();
        a.subjectId = subjectId; a.status = status; a.imageUrl = imageUrl; a.degree = degree;
        a.failReason = failReason; a.kids = Arrays.asList(kids);
        User u = of(uid);
        u.analyses.add(a);
        if (status == 1) for (int kid : kids) join(u, kid, degree, a.taskId);
        return a.taskId;
    }

    /** A photo task a teacher gave (tag "1" daily, "2" exam); the task id. */
    public static long addTask(String uid, String name, String teacherName, String tag, int questionCount,
                               int analysisCount, String tip, String... images) {
        Task t = new Task();
        t.taskId = ids.incrementAndGet();
        t.name = name; t.teacherName = teacherName; t.tag = tag; t.tip = tip;
        t.questionCount = questionCount; t.analysisCount = analysisCount; t.images = Arrays.asList(images);
        of(uid).tasks.add(t);
        return t.taskId;
    }

    /** the weak knowledge points in the student's mirror: kid -> degree */
    public static Map<Integer, String> mirror(String uid) {
        User u = of(uid);
        Map<Integer, String> m = new LinkedHashMap<>();
        u.mirror.keySet().forEach(k -> m.put(k, u.degrees.get(k)));
        return m;
    }

    public static List<Integer> learned(String uid) {
        return new ArrayList<>(of(uid).learned);
    }

    /** the first knowledge point of the catalog's subject */
    public static int firstPointOf(String subjectId) {
        return points.values().stream().filter(p -> p.subjectId.equals(subjectId)).findFirst().get().kid;
    }

    // ---- the magic mirror ----

    private static Object subjectList(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        subjects.forEach((id, name) -> {
            long count = u.mirror.keySet().stream().filter(k -> points.get(k).subjectId.equals(id)).count();
            if (count > 0) list.add(map("subject_id", id, "subject_name", name, "subject_icon", null, "count", count));
        });
        return Collections.singletonMap("subject_list", list);
    }

    private static Object knowledgeList(BackendServer.Request r) {
        User u = user(r);
        String subjectId = r.param("subject_id");
        List<Integer> kids = u.mirror.entrySet().stream()
                .filter(e -> subjectId == null || points.get(e.getKey()).subjectId.equals(subjectId))
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                .map(Map.Entry::getKey).collect(Collectors.toList());
        List<Object> list = page(kids, number(r, "page_no", 1), number(r, "page_size", 20)).stream()
                .map(k -> knowledge(r, u, k)).collect(Collectors.toList());
        return Collections.singletonMap("list", list);
    }

    private static Map<String, Object> knowledge(BackendServer.Request r, User u, int kid) {
        Point p = points.get(kid);
        Long from = u.fromAnalysis.get(kid);
        return map("k_id", String.valueOf(kid), "k_name", p.name, "k_level", "3", "k_level_int", 3,
                "k_degree", u.degrees.getOrDefault(kid, "0"), "subject_id", p.subjectId,
                "subject_name", subjects.get(p.subjectId), "k_type", "1",
                "k_detail_url", "http://" + r.header("host") + "/plusapi/pages/kdatadetail?k_id=" + kid + "&k_type=1",
                "k_tag_is_show", from != null, "k_tag_desc", from == null ? null : "来自魔拍",
                "k_tag_id", from == null ? null : String.valueOf(from));
    }

    private static Object changeState(BackendServer.Request r) {
        User u = user(r);
        int kid = point(r, "k_id").kid;
        String status = r.need("study_status");
        if (status.equals("1")) {
            u.mirror.remove(kid);
            if (!u.learned.contains(kid)) u.learned.add(kid);
        } else if (status.equals("2")) {
            String degreeId = r.param("k_degree_id");
            String degree = degreeId == null ? u.degrees.get(kid) : degree(degreeId);
            if (degree == null || degree.equals("0")) throw new BackendServer.ApiError(1, "请选择掌握层级");
            join(u, kid, degree, null);
            u.learned.remove((Integer) kid);
        } else {
            throw new BackendServer.ApiError(1, "study_status 应为 1 或 2");
        }
        return Collections.singletonMap("k_status", u.mirror.containsKey(kid) ? 1 : 0);
    }

    private static Object attribute(BackendServer.Request r) {
        User u = user(r);
        int kid = point(r, "k_id").kid;
        List<Object> levels = new ArrayList<>();
        for (int i = 1; i < DEGREES.length; i++) levels.add(map("id", i, "name", "掌握层级" + DEGREES[i]));
        return map("k_degree", u.degrees.getOrDefault(kid, "0"), "k_status", u.mirror.containsKey(kid) ? 1 : 0,
                "degree_list", levels);
    }

    private static void join(User u, int kid, String degree, Long analysis) {
        u.mirror.put(kid, System.currentTimeMillis() * 1000 + clock.incrementAndGet() % 1000);
        u.degrees.put(kid, degree);
        if (analysis != null) u.fromAnalysis.put(kid, analysis);
    }

    private static String degree(String id) {
        int i = Integer.parseInt(id);
        if (i < 1 || i >= DEGREES.length) throw new BackendServer.ApiError(1, "没有这个掌握层级");
        return DEGREES[i];
    }

    // ---- the observatory: knowledge points and their lessons ----

    private static Object observeList(BackendServer.Request r) {
        user(r);
        int size = number(r, "pagesize", 20);
        List<Object> list = page(new ArrayList<>(points.keySet()), number(r, "currentpage", 1), size).stream()
                .map(k -> observePoint(points.get(k))).collect(Collectors.toList());
        return map("count", points.size(), "pagecount", (points.size() + size - 1) / size,
                "pagesize", String.valueOf(size), "list", list);
    }

    static Map<String, Object> observePoint(Point p) {
        return map("kinfo", map("is_important", p.important, "is_difficult", p.difficult, "kid", p.kid,
                        "kname", p.name, "ktype", 1, "klevel", 3, "diff", p.diff),
                "sinfo", map("sid", p.subjectId, "sname", subjects.get(p.subjectId)));
    }

    /** Each knowledge point has 2 member lessons (recommend_type 4) and 3 others (5). */
    private static Object lessonList(BackendServer.Request r) {
        user(r);
        Point p = point(r, "kid");
        boolean member = "4".equals(r.param("recommend_type"));
        List<Object> all = new ArrayList<>();
        for (int i = member ? 0 : 2; i < (member ? 2 : 5); i++) {
            String resid = String.valueOf(p.kid * 10 + i);
            int label = member ? 1 : i == 2 ? 2 : 0;
            all.add(map("resid", resid, "resname", p.name + "（第" + (i + 1) + "讲）", "label_sign", label,
                    "label_name", label == 1 ? "名师课" : label == 2 ? "精品课" : null,
                    "degree_sign", 1 + i % 3, "degree_level", new String[]{"基础", "提高", "拔高"}[i % 3],
                    "thumbnail", null, "org_id", 7, "org_name", "方向教研组",
                    "teacher_id", String.valueOf(500 + i), "teacher_name", "王老师"));
        }
        return Collections.singletonMap("list", page(all, number(r, "currentpage", 1), number(r, "pagesize", 20)));
    }

    private static Object lessonDetail(BackendServer.Request r) {
        user(r);
        String resid = r.need("resid");
        Point p = points.get(Integer.parseInt(resid) / 10);
        if (p == null) throw new BackendServer.ApiError(1, "微课不存在");
        List<Object> list = new ArrayList<>();
        for (int d = 1; d <= 2; d++) {
            list.add(map("url", "http://" + r.header("host") + "/media/weike/" + resid + "_" + d + ".mp4", "definition", d));
        }
        return map("list", list, "state", "1");
    }

    // ---- magic-photo analyses and photo tasks ----

    private static Object analyseList(BackendServer.Request r) {
        User u = user(r);
        long offset = Long.parseLong(r.param("offset") == null ? "0" : r.param("offset"));
        int size = number(r, "page_size", 21);
        List<Object> list;
        synchronized (u.analyses) {
            list = u.analyses.stream().sorted((a, b) -> Long.compare(b.taskId, a.taskId))
                    .filter(a -> offset <= 0 || a.taskId < offset).limit(size)
                    .map(a -> analysisItem(a, false, r, u)).collect(Collectors.toList());
        }
        return Collections.singletonMap("list", list);
    }

    private static Object analysis(BackendServer.Request r, User u, long taskId) {
        synchronized (u.analyses) {
            for (Analysis a : u.analyses) if (a.taskId == taskId) return analysisItem(a, true, r, u);
        }
        throw new BackendServer.ApiError(1, "没有这条魔拍记录");
    }

    private static Map<String, Object> analysisItem(Analysis a, boolean detail, BackendServer.Request r, User u) {
        Point first = a.kids.isEmpty() ? null : points.get(a.kids.get(0));
        String[] statusText = {"分析中", "分析成功", "分析失败"};
        Map<String, Object> m = map("created_at", a.createdAt, "task_id", a.taskId,
                "subject_name", subjects.get(a.subjectId), "image_url", a.imageUrl,
                "remark", a.status == 1 && first != null ? "建议先巩固「" + first.name + "」" : null,
                "fail_reason", a.status == 2 ? a.failReason : null,
                "analyse_status", statusText[a.status], "analyse_status_id", a.status,
                "k_degree", a.status == 1 ? a.degree : null, "k_name", a.status == 1 && first != null ? first.name : null);
        if (detail && a.status == 1) {
            m.put("k_data", a.kids.stream().map(k -> knowledge(r, u, k)).collect(Collectors.toList()));
        }
        return m;
    }

    /** the subjects a photo (pic_url) may be analysed in: every subject of the catalog */
    private static Object photoSubjects(BackendServer.Request r) {
        user(r);
        r.need("pic_url");
        List<Object> list = new ArrayList<>();
        subjects.forEach((id, name) -> list.add(map("subject_id", id, "subject_name", name)));
        return Collections.singletonMap("subject_list", list);
    }

    /** a submitted photo of one subject: a new analysis, analysing */
    private static Object submitPhoto(BackendServer.Request r) {
        String uid = r.param("uid");
        user(r);
        long id = addAnalysis(uid, r.need("subject_id"), 0, r.need("image_url"), null, null);
        return Collections.singletonMap("task_id", String.valueOf(id));
    }

    private static Object taskList(BackendServer.Request r) {
        User u = user(r);
        int pageNo = number(r, "pageNo", 1);
        List<Task> tasks = new ArrayList<>(u.tasks);
        Collections.reverse(tasks);
        List<Object> list = page(tasks, pageNo, PAGE_TASKS).stream().map(t -> map("taskId", t.taskId,
                "teacherId", 0, "teacherName", t.teacherName, "taskName", t.name, "tag", t.tag,
                "imgCount", t.images.size(), "imgUrl", t.images.isEmpty() ? null : t.images.get(0)))
                .collect(Collectors.toList());
        return map("isAll", pageNo * PAGE_TASKS >= tasks.size() ? 1 : 2, "list", list, "pageNo", pageNo);
    }

    private static Object taskDetail(BackendServer.Request r) {
        User u = user(r);
        long id = Long.parseLong(r.need("taskId"));
        synchronized (u.tasks) {
            for (Task t : u.tasks) {
                if (t.taskId == id) {
                    return map("hiddenTip", t.tip == null, "tip", t.tip, "taskName", t.name,
                            "analysisCount", t.analysisCount, "questionCount", t.questionCount, "imgList", t.images);
                }
            }
        }
        throw new BackendServer.ApiError(1, "没有这个任务");
    }

    // ---- helpers ----

    /** the signed-in student of the request (params uid and token), else ecode 9040003 */
    static User user(BackendServer.Request r) {
        String uid = r.param("uid");
        if (!BackendServer.signedIn(uid, r.param("token"))) {
            throw new BackendServer.ApiError(9040003, "登录已失效，请重新登录");
        }
        return of(uid);
    }

    private static User of(String uid) {
        return users.computeIfAbsent(uid, k -> new User());
    }

    private static Point point(BackendServer.Request r, String name) {
        Point p = points.get(Integer.parseInt(r.need(name)));
        if (p == null) throw new BackendServer.ApiError(1, "知识点不存在");
        return p;
    }

    private static int number(BackendServer.Request r, String name, int otherwise) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
    }

    private static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = Math.max(0, (pageNo - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
