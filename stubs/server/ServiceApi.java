package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The AI-service part of the backend (baseHost): per student, the machines bound to them with
 * their parts, whether they are an XDF student, and their help items. Both endpoints need the
 * token of the student's session and the student's uid in header u (else 9040003).
 * - sapi/mall/goods/device_and_goods_list {studentId, isPart}: the student's own machines
 *   {deviceInfo:[{deviceModel, sn, deviceSign, pic}], partList:[{name, pic, id, url}] (only with
 *   isPart=1: the parts of all their machines), isXdf: 2 for an XDF student, else 1}.
 * - sapi/message/help/list {lmm, serviceType, isHighlight}: {list:[{name, icon, url, checkedIcon}]},
 *   the student's items of that serviceType (2 software, 3 hardware); an item of one machine only
 *   when lmm is that machine's deviceSign; isHighlight true or 1 keeps the highlighted items only.
 * A student met for the first time has no machine, is no XDF student, and has two software help
 * items, the first one highlighted. Tests bind machines, add items and parts through the static
 * calls.
 */
public class ServiceApi {

    public static class Device {
        public final String deviceModel, sn, deviceSign, pic;
        final List<Map<String, Object>> parts = new CopyOnWriteArrayList<>();

        Device(String deviceModel, String sn, String deviceSign, String pic) {
            this.deviceModel = deviceModel;
            this.sn = sn;
            this.deviceSign = deviceSign;
            this.pic = pic;
        }

        /** a part of this machine; url is its repair page (may be null) */
        public Device part(String id, String name, String url) {
            Map<String, Object> part = new LinkedHashMap<>();
            part.put("id", id);
            part.put("name", name);
            part.put("pic", null);
            part.put("url", url);
            parts.add(part);
            return this;
        }
    }

    static class Help {
        final int serviceType;
        final String name, url, deviceSign;
        final boolean highlight;

        Help(int serviceType, String name, String url, String deviceSign, boolean highlight) {
            this.serviceType = serviceType;
            this.name = name;
            this.url = url;
            this.deviceSign = deviceSign;
            this.highlight = highlight;
        }
    }

    static class Student {
        final List<Device> devices = new CopyOnWriteArrayList<>();
        final List<Help> help = new CopyOnWriteArrayList<>();
        volatile boolean xdf;
    }

    private static final Map<String, Student> students = new ConcurrentHashMap<>();
    private static String host = "";

    static void register(BackendServer s) {
        host = s.url();
        s.on("sapi/mall/goods/device_and_goods_list", request -> {
            String studentId = request.need("studentId");
            Student student = student(request, studentId);
            List<Map<String, Object>> devices = new ArrayList<>();
            List<Map<String, Object>> parts = new ArrayList<>();
            for (Device d : student.devices) {
                Map<String, Object> device = new LinkedHashMap<>();
                device.put("deviceModel", d.deviceModel);
                device.put("sn", d.sn);
                device.put("deviceSign", d.deviceSign);
                device.put("pic", d.pic);
                devices.add(device);
                parts.addAll(d.parts);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("deviceInfo", devices);
            data.put("partList", "1".equals(request.param("isPart")) ? parts : null);
            data.put("isXdf", student.xdf ? 2 : 1);
            return data;
        });
        s.on("sapi/message/help/list", request -> {
            int serviceType = Integer.parseInt(request.need("serviceType"));
            Student student = student(request, request.header("u"));
            String lmm = request.param("lmm");
            String highlight = request.param("isHighlight");
            boolean onlyHighlighted = "true".equals(highlight) || "1".equals(highlight);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Help h : student.help) {
                if (h.serviceType != serviceType || (onlyHighlighted && !h.highlight)) continue;
                if (h.deviceSign != null && !h.deviceSign.equals(lmm)) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", h.name);
                item.put("icon", null);
                item.put("url", h.url);
                item.put("checkedIcon", null);
                list.add(item);
            }
            return java.util.Collections.singletonMap("list", list);
        });
    }

    /** the student of the request: its own uid in header u, and the token of its session (BackendServer.signedIn) */
    private static Student student(BackendServer.Request request, String uid) {
        if (uid == null || !uid.equals(request.header("u")) || !BackendServer.signedIn(uid, request.header("token"))) {
            throw new BackendServer.ApiError(9040003, "登录已失效");
        }
        return student(uid);
    }

    private static Student student(String uid) {
        return students.computeIfAbsent(uid, k -> {
            Student student = new Student();
            addHelp(student, 2, "使用指南", null, true);
            addHelp(student, 2, "账号与会员", null, false);
            return student;
        });
    }

    private static String addHelp(Student student, int serviceType, String name, String deviceSign, boolean highlight) {
        String url = host + "/h5/help/" + serviceType + "/" + (student.help.size() + 1);
        student.help.add(new Help(serviceType, name, url, deviceSign, highlight));
        return url;
    }

    /** binds a machine to the student; add its parts with part(..) */
    public static Device bindDevice(String uid, String deviceModel, String sn, String deviceSign) {
        Device device = new Device(deviceModel, sn, deviceSign, null);
        student(uid).devices.add(device);
        return device;
    }

    /** adds a help item (serviceType 2 software, 3 hardware), of one machine if deviceSign is set; gives its page url */
    public static String addHelp(String uid, int serviceType, String name, String deviceSign, boolean highlight) {
        return addHelp(student(uid), serviceType, name, deviceSign, highlight);
    }

    public static void setXdf(String uid, boolean xdf) {
        student(uid).xdf = xdf;
    }
}
