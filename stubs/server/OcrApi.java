package server;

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

/**
 * The OCR (magic camera) endpoints of the base host: the student's photos and what their analysis
 * found. A clap photo (随手拍, sapi/content/teacher_magic/...) stands alone; a JK photo
 * (教空指令, sapi/content/teacher_instruct/...) answers a teacher's instruction. The record lists,
 * details and analysis results are computed from the photos kept here (addPhoto, finish, fail),
 * which the photo submit endpoints (camera) add; tests add them directly for a student signed in
 * with signIn. Every request needs the body's uid and token (the app's HttpDelegate adds them) of
 * a signed-in student, else ecode 70005.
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

    static void register(BackendServer s) {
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
        return in;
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
