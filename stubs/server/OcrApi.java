package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The OCR (magic camera) endpoints of the base host: the student's photos and what their analysis
 * found. A clap photo (随手拍, sapi/content/teacher_magic/...) stands alone; a JK photo
 * (教空指令, sapi/content/teacher_instruct/...) answers a teacher's instruction. The record lists,
 * details and analysis results are computed from the photos kept here (addPhoto, finish, fail),
 * which the photo submit endpoints (camera) add; tests add them directly for a student signed in
 * with signIn. Every request needs the body's uid and token (the app's HttpDelegate adds them) of
 * a signed-in student, else ecode 70005.
 * <p>
 * The camera: photo_recognition is the server's image analysis, here a plain one: it reads the
 * uploaded picture (from the upload host's store, SmartStorageApi.file) and finds the questions as
 * blocks of dark text rows on the light page (questions); it then serves the picture at its upload
 * URL, which is also the corrected image (correctUrl). submit keeps the photo with the marked
 * questions (at least one, at most 20, else -10213) and finishes its analysis at once: each marked
 * question's knowledge point is named after its place on the page. The result goes to the student
 * as a push (1206 for a clap photo, 1204 for a JK photo, 1205 for a new instruction), kept until
 * the test delivers it through the JPush stand-in (takePushes). notice_carousel (noticeType 3)
 * lists the student's instructions still open.
 */
public class OcrApi {
    static final int TOKEN_INVALID = 70005;
    static final long DAY_MS = 24 * 60 * 60 * 1000L;

    /** A photo the student submitted, with the question rectangles marked on it (image pixels). */
    public static class Photo {
        public final long photoId;
        public final String uid;
        /** the teacher instruction it answers, null for a clap photo */
        public final Long instructId;
        public final String url;
        /** upload time (ms); 0 when unknown */
        public final long createAt;
        /** marked questions: {left, top, right, bottom} */
        public final List<float[]> rects;
        /** marks of unknown choices: {x, y} */
        public final List<float[]> points = new CopyOnWriteArrayList<>();
        /** 0 being analysed, 1 analysed, 2 failed */
        public volatile int status;
        public volatile String failReason;
        /** the weak knowledge points the analysis found */
        public final List<String> weakPoints = new CopyOnWriteArrayList<>();

        Photo(long photoId, String uid, Long instructId, String url, long createAt, List<float[]> rects) {
            this.photoId = photoId;
            this.uid = uid;
            this.instructId = instructId;
            this.url = url;
            this.createAt = createAt;
            this.rects = new CopyOnWriteArrayList<>(rects);
        }
    }

    /** A teacher's instruction to a student: take photos of these pages. */
    public static class Instruction {
        public final long instructId;
        public final String uid;
        public final String teacher;
        public final String title;
        public final String content;
        public final List<String> subjects;
        public final long expireAt;

        Instruction(long instructId, String uid, String teacher, String title, String content, long expireAt,
                    List<String> subjects) {
            this.instructId = instructId;
            this.uid = uid;
            this.teacher = teacher;
            this.title = title;
            this.content = content;
            this.expireAt = expireAt;
            this.subjects = subjects;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expireAt;
        }
    }

    private static final List<Photo> photos = new CopyOnWriteArrayList<>();
    private static final List<Instruction> instructions = new CopyOnWriteArrayList<>();
    /** names of knowledge points and subjects; an id is the index + 1 */
    private static final List<String> names = new CopyOnWriteArrayList<>();
    private static final AtomicLong ids = new AtomicLong(1000);
    /** ocrId -> what photo_recognition found */
    private static final Map<Long, Recognition> recognitions = new ConcurrentHashMap<>();
    /** uid -> pushes not yet delivered */
    private static final Map<String, List<Map<String, Object>>> pushes = new ConcurrentHashMap<>();
    private static volatile BackendServer server;

    /** A recognised picture: its questions {left, top, right, bottom} in picture pixels. */
    static class Recognition {
        final String uid;
        final String url;
        final List<float[]> questions;
        final String subjectName;

        Recognition(String uid, String url, List<float[]> questions, String subjectName) {
            this.uid = uid;
            this.url = url;
            this.questions = questions;
            this.subjectName = subjectName;
        }
    }

    static void register(BackendServer s) {
        server = s;
        s.on("sapi/content/teacher_magic/photo_recognition", r -> recognize(r, student(r), null));
        s.on("sapi/content/teacher_instruct/photo_recognition", r -> {
            String uid = student(r);
            // the instruction's subjects as sent (ids csv); the first known one names the page
            String subjectName = null;
            for (String id : String.valueOf(r.param("subjectIds")).split(",")) {
                int index = id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) - 1 : -1;
                if (index >= 0 && index < names.size()) {
                    subjectName = names.get(index);
                    break;
                }
            }
            return recognize(r, uid, subjectName);
        });
        s.on("sapi/content/teacher_magic/submit", r -> {
            String uid = student(r);
            Photo p = submit(r, uid, null);
            push(uid, "随手拍诊断完成", "你拍的题目诊断好了，快去看看吧", Map.of("type", 1206, "picId", p.photoId));
            return Collections.singletonMap("photoId", p.photoId);
        });
        s.on("sapi/content/teacher_instruct/submit", r -> {
            String uid = student(r);
            Instruction in = instruction(r, uid);
            if (in.expired()) throw new BackendServer.ApiError(1, "该内容已过期，不能拍摄");
            Photo p = submit(r, uid, in);
            push(uid, "教空指令诊断完成", in.title + "的照片诊断好了，快去看看吧",
                    Map.of("type", 1204, "picId", p.photoId, "instructionId", in.instructId));
            return Collections.singletonMap("photoId", p.photoId);
        });
        s.on("sapi/content/teacher_instruct/notice_carousel", r -> {
            String uid = student(r);
            List<String> list = new ArrayList<>();
            if ("3".equals(r.need("noticeType"))) {
                instructions.stream().filter(in -> uid.equals(in.uid) && !in.expired())
                        .forEach(in -> list.add(in.teacher + "老师布置了教空指令：" + in.title));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("teacherInstructStatus", list.isEmpty() ? 0 : 1);
            data.put("list", list);
            return data;
        });
        s.on("sapi/content/teacher_magic/history_list", r -> {
            String uid = student(r);
            List<Photo> mine = photos.stream().filter(p -> uid.equals(p.uid) && p.instructId == null)
                    .sorted(Comparator.comparingLong((Photo p) -> p.createAt).reversed()).collect(Collectors.toList());
            return Collections.singletonMap("list", page(mine, r, 21).stream().map(OcrApi::clapDetail)
                    .collect(Collectors.toList()));
        });
        s.on("sapi/content/teacher_magic/photo", r -> clapDetail(photo(r, student(r), null)));
        s.on("sapi/content/teacher_magic/point_list", r -> {
            // the student's weak points, the most often found first
            String uid = student(r);
            Map<String, Long> count = photos.stream().filter(p -> uid.equals(p.uid) && p.status == 1)
                    .flatMap(p -> p.weakPoints.stream())
                    .collect(Collectors.groupingBy(k -> k, LinkedHashMap::new, Collectors.counting()));
            List<String> list = new ArrayList<>(count.keySet());
            list.sort(Comparator.comparing(count::get).reversed());
            return Collections.singletonMap("list", list);
        });
        s.on("sapi/content/teacher_instruct/history_list", OcrApi::jkHistory);
        s.on("sapi/content/teacher_instruct/detail", r -> {
            Instruction in = instruction(r, student(r));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", in.title);
            data.put("list", photosOf(in).stream().map(OcrApi::jkDetailItem).collect(Collectors.toList()));
            return data;
        });
        s.on("sapi/content/teacher_instruct/photo", r -> {
            String uid = student(r);
            Photo p = photo(r, uid, instruction(r, uid).instructId);
            Map<String, Object> data = analysis(p);
            List<?> all = (List<?>) data.get("knowLedgeDegree");
            data.put("knowLedgeDegree", page(all, r, 100));
            return data;
        });
        s.on("sapi/content/teacher_instruct/list", r -> {
            // newest first; offset is the last instructId of the page before (0 for the first page)
            String uid = student(r);
            long offset = r.params.getLongValue("offset");
            int pageSize = r.params.getIntValue("pageSize") > 0 ? r.params.getIntValue("pageSize") : 10;
            List<Map<String, Object>> list = instructions.stream()
                    .filter(in -> uid.equals(in.uid) && !in.expired() && (offset <= 0 || in.instructId < offset))
                    .sorted(Comparator.comparingLong((Instruction in) -> in.instructId).reversed())
                    .limit(pageSize).map(OcrApi::instructionItem).collect(Collectors.toList());
            return Collections.singletonMap("list", list);
        });
        s.on("sapi/content/teacher_instruct/status", r ->
                Collections.singletonMap("status", instruction(r, student(r)).expired() ? 2 : 1));
    }

    /** Lets the student's token reach the OCR endpoints and the upload host (BackendServer.signIn). */
    public static void signIn(String uid, String token) {
        BackendServer.signIn(uid, token);
    }

    /** Keeps a submitted photo, being analysed (status 0). instructId is null for a clap photo. */
    public static Photo addPhoto(String uid, Long instructId, String url, long createAt, List<float[]> rects) {
        Photo p = new Photo(ids.incrementAndGet(), uid, instructId, url, createAt, rects);
        photos.add(p);
        return p;
    }

    /** The student's photos, in the order they were kept. */
    public static List<Photo> photos(String uid) {
        return photos.stream().filter(p -> uid.equals(p.uid)).collect(Collectors.toList());
    }

    /** The analysis of the photo ends and found these weak knowledge points. */
    public static void finish(Photo p, String... weakPoints) {
        p.weakPoints.clear();
        Collections.addAll(p.weakPoints, weakPoints);
        p.status = 1;
    }

    /** The analysis of the photo failed for this reason. */
    public static void fail(Photo p, String reason) {
        p.failReason = reason;
        p.status = 2;
    }

    /** A teacher gives the student an instruction in these subjects, valid for days days. */
    public static Instruction addInstruction(String uid, String teacher, String title, String content, int days,
                                             String... subjects) {
        Instruction in = new Instruction(ids.incrementAndGet(), uid, teacher, title, content,
                System.currentTimeMillis() + days * DAY_MS, List.of(subjects));
        instructions.add(in);
        push(uid, "新的教空指令", teacher + "老师布置了教空指令：" + title, Map.of("type", 1205, "instructionId", in.instructId));
        return in;
    }

    /**
     * The pushes for the student not delivered yet, oldest first, each {title, content, extras}
     * (extras: the JSON text OutsideDispatch reads); they are delivered by whoever takes them.
     */
    public static List<Map<String, Object>> takePushes(String uid) {
        List<Map<String, Object>> mine = pushes.remove(uid);
        return mine == null ? new ArrayList<>() : mine;
    }

    private static void push(String uid, String title, String content, Map<String, Object> extras) {
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("title", title);
        push.put("content", content);
        push.put("extras", JSON.toJSONString(extras));
        pushes.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(push);
    }

    /** photo_recognition: the questions of the uploaded picture named by url */
    private static Object recognize(BackendServer.Request r, String uid, String subjectName) throws Exception {
        String url = r.need("url");
        int at = url.indexOf("/files/");
        byte[] bytes = at < 0 ? null : SmartStorageApi.file(url.substring(at + "/files/".length()));
        if (bytes == null) throw new BackendServer.ApiError(1, "图片不存在");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new BackendServer.ApiError(1, "图片无法识别");
        // the picture is served where it was uploaded: the corrected image is the picture itself
        server.on(url.substring(at + 1), x -> new BackendServer.Raw(bytes));
        long ocrId = ids.incrementAndGet();
        List<float[]> questions = questions(image);
        recognitions.put(ocrId, new Recognition(uid, url, questions, subjectName));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ocrId", ocrId);
        data.put("correctUrl", url);
        if (subjectName != null) {
            data.put("ocrSubjectName", subjectName);
            data.put("ocrSubjectIds", List.of(id(subjectName)));
        }
        // type 1: found, not marked by the student yet
        data.put("rectangularList", questions.stream().map(q -> Map.of("type", 1, "l", q[0], "t", q[1],
                "r", q[2], "b", q[3])).collect(Collectors.toList()));
        return data;
    }

    /**
     * The questions on a light page: rows holding dark pixels make text lines; lines closer than a
     * fortieth of the page height belong to one question. Each question is the box around its
     * dark pixels, 4 px wider on every side. A page without contrast has none.
     */
    static List<float[]> questions(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[][] lum = new int[h][w];
        int min = 255;
        int max = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = image.getRGB(x, y);
                int l = ((c >> 16 & 0xff) * 299 + (c >> 8 & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                lum[y][x] = l;
                min = Math.min(min, l);
                max = Math.max(max, l);
            }
        }
        List<float[]> questions = new ArrayList<>();
        if (max - min < 40) return questions;
        int threshold = (min + max) / 2;
        int minInk = Math.max(1, w / 200);
        int gap = Math.max(2, h / 40);
        int top = -1;
        int lastInk = -1;
        for (int y = 0; y <= h; y++) {
            boolean ink = false;
            if (y < h) {
                int count = 0;
                for (int x = 0; x < w; x++) if (lum[y][x] < threshold) count++;
                ink = count >= minInk;
            }
            if (ink) {
                if (top < 0) top = y;
                lastInk = y;
            } else if (top >= 0 && (y == h || y - lastInk > gap)) {
                int left = w;
                int right = -1;
                for (int yy = top; yy <= lastInk; yy++) {
                    for (int x = 0; x < w; x++) {
                        if (lum[yy][x] < threshold) {
                            left = Math.min(left, x);
                            right = Math.max(right, x);
                        }
                    }
                }
                if (right - left >= 4 && lastInk - top >= 2) {
                    questions.add(new float[]{Math.max(0, left - 4), Math.max(0, top - 4),
                            Math.min(w, right + 5), Math.min(h, lastInk + 5)});
                }
                top = -1;
            }
        }
        return questions;
    }

    /**
     * submit: keeps the photo with its marked questions and finishes its analysis: each marked
     * question is one the student could not do, its knowledge point named after its place among
     * the recognised questions (and the page's subject, if known).
     */
    private static Photo submit(BackendServer.Request r, String uid, Instruction in) {
        Recognition recognition = recognitions.get(Long.parseLong(r.need("ocrId")));
        if (recognition == null || !uid.equals(recognition.uid)) {
            throw new BackendServer.ApiError(1, "识别记录不存在");
        }
        Object list = r.params.get("rectangularList");
        JSONArray marked = list instanceof JSONArray ? (JSONArray) list : JSON.parseArray(String.valueOf(list));
        if (marked == null || marked.isEmpty()) throw new BackendServer.ApiError(1, "请标记不会的题目");
        if (marked.size() > 20) throw new BackendServer.ApiError(-10213, "单次最多支持识别20道题");
        List<float[]> rects = new ArrayList<>();
        for (int i = 0; i < marked.size(); i++) {
            JSONObject q = marked.getJSONObject(i);
            rects.add(new float[]{q.getFloatValue("l"), q.getFloatValue("t"), q.getFloatValue("r"), q.getFloatValue("b")});
        }
        Photo p = addPhoto(uid, in == null ? null : in.instructId, recognition.url, System.currentTimeMillis(), rects);
        String subject = r.param("ocrSubjectName") != null ? r.param("ocrSubjectName") : recognition.subjectName;
        List<String> points = new ArrayList<>();
        for (float[] q : rects) {
            float middle = (q[1] + q[3]) / 2;
            long place = 1 + recognition.questions.stream().filter(o -> (o[1] + o[3]) / 2 < middle - 1).count();
            points.add((subject == null ? "" : subject) + "第" + place + "题考点");
        }
        finish(p, points.toArray(new String[0]));
        return p;
    }

    /** the uid of the signed-in student who sent the request */
    static String student(BackendServer.Request r) {
        String uid = r.param("uid");
        String token = r.param("token");
        if (!BackendServer.signedIn(uid, token)) {
            throw new BackendServer.ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return uid;
    }

    /** the student's photo named by photoId, of the instruction (null: a clap photo) */
    static Photo photo(BackendServer.Request r, String uid, Long instructId) {
        long id = Long.parseLong(r.need("photoId"));
        return photos.stream().filter(p -> p.photoId == id && uid.equals(p.uid)
                        && java.util.Objects.equals(p.instructId, instructId))
                .findFirst().orElseThrow(() -> new BackendServer.ApiError(1, "照片不存在"));
    }

    /** the student's instruction named by instructId */
    static Instruction instruction(BackendServer.Request r, String uid) {
        long id = Long.parseLong(r.need("instructId"));
        return instructions.stream().filter(in -> in.instructId == id && uid.equals(in.uid)).findFirst()
                .orElseThrow(() -> new BackendServer.ApiError(1, "指令不存在"));
    }

    /** the instruction's photos in the order they were taken */
    static List<Photo> photosOf(Instruction in) {
        return photos.stream().filter(p -> Long.valueOf(in.instructId).equals(p.instructId))
                .collect(Collectors.toList());
    }

    /** page pageNo (from 1) of pageSize (default given) */
    static <T> List<T> page(List<T> all, BackendServer.Request r, int defaultSize) {
        int pageNo = Math.max(1, r.params.getIntValue("pageNo"));
        int pageSize = r.params.getIntValue("pageSize") > 0 ? r.params.getIntValue("pageSize") : defaultSize;
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private static Object jkHistory(BackendServer.Request r) {
        // instructions the student took photos for, the latest photo first; pageSize 10 unless given
        String uid = student(r);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Instruction in : instructions) {
            List<Photo> mine = photosOf(in);
            if (!uid.equals(in.uid) || mine.isEmpty()) continue;
            Photo last = mine.get(mine.size() - 1);
            Map<String, Object> item = instructionItem(in);
            item.remove("expireTag");
            item.put("photoUrl", last.url);
            item.put("photoNum", mine.size());
            if (last.createAt > 0) item.put("createAt", last.createAt);
            all.add(item);
        }
        all.sort(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.getOrDefault("createAt", 0L)).reversed());
        int pageSize = r.params.getIntValue("pageSize") > 0 ? r.params.getIntValue("pageSize") : 10;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", all.size());
        data.put("currentPage", Math.max(1, r.params.getIntValue("pageNo")));
        data.put("totalPage", (all.size() + pageSize - 1) / pageSize);
        data.put("list", page(all, r, 10));
        return data;
    }

    private static Map<String, Object> instructionItem(Instruction in) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("instructId", in.instructId);
        long daysLeft = (in.expireAt - System.currentTimeMillis() + DAY_MS - 1) / DAY_MS;
        item.put("expireTag", daysLeft <= 1 ? "今天到期" : daysLeft + "天后到期");
        item.put("title", in.title);
        item.put("content", in.content);
        item.put("name", in.teacher);
        item.put("subject", in.subjects.stream().map(name -> {
            Map<String, Object> subject = new LinkedHashMap<>();
            subject.put("subjectId", id(name));
            subject.put("subjectName", name);
            return subject;
        }).collect(Collectors.toList()));
        return item;
    }

    /** a photo as the records and their details show it (JkDetailItem) */
    private static Map<String, Object> jkDetailItem(Photo p) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("photoId", p.photoId);
        item.put("status", p.status);
        if (p.status == 2) item.put("failReason", p.failReason);
        item.put("photoUrl", p.url);
        // the upload host's image view makes the thumbnail
        item.put("photoThumbnail", p.url + "?imageView2/2/w/300");
        item.put("pointList", p.points.stream().map(xy -> Map.of("x", xy[0], "y", xy[1])).collect(Collectors.toList()));
        item.put("rectangularList", p.rects.stream().map(ltrb -> Map.of("l", ltrb[0], "t", ltrb[1], "r", ltrb[2],
                "b", ltrb[3], "type", 0)).collect(Collectors.toList()));
        return item;
    }

    /** a clap photo with its analysis (ClapDetailData) */
    private static Map<String, Object> clapDetail(Photo p) {
        Map<String, Object> data = jkDetailItem(p);
        if (p.createAt > 0) data.put("createAt", p.createAt);
        Map<String, Object> analysis = analysis(p);
        analysis.remove("status");
        analysis.remove("failReason");
        data.putAll(analysis);
        return data;
    }

    /**
     * The analysis result (OcrJkAnalyseResultResp.Data): each marked question is one the student
     * could not do; a weak point found in more of the student's analysed photos has a lower degree.
     */
    private static Map<String, Object> analysis(Photo p) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", p.status);
        if (p.status == 2) data.put("failReason", p.failReason);
        List<Map<String, Object>> knowledge = new ArrayList<>();
        if (p.status == 1) {
            data.put("questionNum", p.rects.size());
            data.put("keyNum", p.weakPoints.size());
            for (String point : p.weakPoints) {
                long times = photos.stream().filter(o -> o.uid.equals(p.uid) && o.status == 1
                        && o.weakPoints.contains(point)).count();
                String degree = times >= 3 ? "D" : times == 2 ? "C" : "B";
                Map<String, Object> k = new LinkedHashMap<>();
                k.put("kId", id(point));
                k.put("kName", point);
                k.put("kDegree", degree);
                k.put("kDegreeName", times >= 3 ? "薄弱" : times == 2 ? "较薄弱" : "待巩固");
                knowledge.add(k);
            }
        }
        data.put("knowLedgeDegree", knowledge);
        return data;
    }

    private static synchronized long id(String name) {
        if (!names.contains(name)) names.add(name);
        return names.indexOf(name) + 1;
    }
}
