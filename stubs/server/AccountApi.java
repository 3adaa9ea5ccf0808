package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The passport host (accounts, SMS codes, sessions) and the grade tree of app_config.
 * user/key hands out a fresh key per request and keeps the last one per device (base param udid,
 * else one shared slot); passwords come DES-encrypted with it (decrypt).
 * send_sms_code texts a 4-digit code (BackendServer.sms) that lives CODE_LIFE_MS, per number and
 * scene_type: 1 registration (sms_code_register: a number with an account signs in, a new one
 * gets the sign that register takes), 2 SMS login (login_mode 2; a number no account has is
 * refused with PHONE_NOT_BIND), 3 password reset (answers a trace number: check_student_code
 * checks the code under it, change_student_password then sets the password).
 * Accounts come from register, or from a test (addAccount: the school's accounts with a password);
 * bind_phone_login binds a number to one with its password, bind_phone to the signed-in one with a
 * code (scene "bind") that send_sms_code_for_login texts with a trace number; the number it binds
 * counts as checked, so change_student_password takes bind_phone's trace number too.
 * The signed-in student (registerSignedIn): update_password with the old password; the reset code
 * of send_student_code goes to the account's own number and check_student_code takes it without a
 * trace number. Logins sign the uid in on BackendServer's session store;
 * the endpoints of a signed-in user take uid/token as params or as headers u/token, else
 * TOKEN_INVALID.
 */
public class AccountApi {

    static final int TOKEN_INVALID = 9040003;
    /** the app's PhoneLoginModel.PHONE_NOT_BIND */
    static final int PHONE_NOT_BIND = 9040021;
    static final int CODE_WRONG = 9040022;
    static final int PASSWORD_WRONG = 9040024;
    static final int PHONE_TAKEN = 9040025;
    static final int SIGN_INVALID = 9040026;
    static final long CODE_LIFE_MS = 5 * 60 * 1000;

    /** an account; phone and pwd may be null */
    static class Account {
        String uid, pwd, phone, name, gender;
        int stageId, gradeId, regionCode;
        final String emupwd = UUID.randomUUID().toString().substring(0, 8);
    }

    private static class Code {
        final String code, traceno;
        final long expiry = System.currentTimeMillis() + CODE_LIFE_MS;
        boolean checked;

        Code(String code, String traceno) {
            this.code = code;
            this.traceno = traceno;
        }
    }

    private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** scene_type + ":" + phone -> the last code sent */
    private static final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** registration sign -> phone */
    private static final Map<String, String> signs = new ConcurrentHashMap<>();
    private static final AtomicLong uids = new AtomicLong(20000000);
    private static final String[][] STAGES = {{"小学", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"},
            {"初中", "七年级", "八年级", "九年级"}, {"高中", "高一", "高二", "高三"}};
    private static Map<Integer, String> regionNames;

    static void register(BackendServer s) {
        s.on("sapi/passport/user/key", request -> {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
            keys.put(device(request), key.toString());
            return Collections.singletonMap("key", key.toString());
        });
        s.on("sapi/passport/user/send_sms_code", AccountApi::sendCode);
        s.on("sapi/passport/user/sms_code_register", r -> {
            String phone = phone(r);
            checkCode("1", phone, r.need("code"));
            Account account = byPhone(phone);
            if (account != null) return session(account, true);
            String sign = UUID.randomUUID().toString();
            signs.put(sign, phone);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("registered", 0);
            data.put("sign", sign);
            return data;
        });
        s.on("sapi/passport/user/register", r -> {
            String phone = signs.get(r.need("sign"));
            if (phone == null || !phone.equals(r.param("phone"))) throw new BackendServer.ApiError(SIGN_INVALID, "注册已失效，请重新验证手机号");
            Account account = new Account();
            account.uid = String.valueOf(uids.incrementAndGet());
            account.phone = phone;
            account.name = r.need("name");
            account.gender = r.need("gender");
            account.stageId = Integer.parseInt(r.need("stage_id"));
            account.gradeId = Integer.parseInt(r.need("grade_id"));
            account.regionCode = Integer.parseInt(r.need("region_code"));
            if (gradeName(account) == null) throw new BackendServer.ApiError(1, "请选择年级");
            if (byPhone(phone) != null) throw new BackendServer.ApiError(PHONE_TAKEN, "该手机号已绑定其他账号");
            signs.remove(r.param("sign"));
            accounts.put(account.uid, account);
            return session(account, false);
        });
        s.on("sapi/passport/user/login", r -> {
            JSONObject params = r.params.getJSONObject("params");
            if (params == null) throw new BackendServer.ApiError(1, "缺少参数 params");
            if (r.params.getIntValue("login_mode") == 2) {
                String phone = params.getString("phone");
                checkCode("2", phone, params.getString("code"));
                Account account = byPhone(phone);
                if (account == null) throw new BackendServer.ApiError(PHONE_NOT_BIND, "该手机号未绑定账号");
                return session(account, false);
            }
            String account = String.valueOf(params.getString("account"));
            Account a = accounts.containsKey(account) ? accounts.get(account) : byPhone(account);
            return session(checkPassword(r, a, params.getString("pwd")), false);
        });
        s.on("sapi/passport/user/bind_phone_login", r -> {
            String phone = phone(r);
            Account account = checkPassword(r, accounts.get(r.need("uid")), r.need("pwd"));
            bindable(phone, account).phone = phone;
            return session(account, false);
        });
        s.on("sapi/passport/user/send_sms_code_for_login", r -> {
            String phone = phone(r);
            bindable(phone, user(r));
            return Collections.singletonMap("traceno", text(phone, "bind", true).traceno);
        });
        s.on("sapi/passport/user/bind_phone", r -> {
            String phone = phone(r);
            Account account = bindable(phone, user(r));
            Code code = checkCode("bind", phone, r.need("code"));
            if (!code.traceno.equals(r.param("traceno"))) throw new BackendServer.ApiError(CODE_WRONG, "验证码输入错误");
            codes.remove("bind:" + phone);
            account.phone = phone;
            Code reset = new Code(null, code.traceno);
            reset.checked = true;
            codes.put("3:" + phone, reset);
            return Collections.singletonMap("traceno", code.traceno);
        });
        s.on("sapi/passport/user/check_student_code", r -> {
            String phone = phone(r);
            Code code = checkCode("3", phone, r.need("code"));
            String traceno = r.param("traceno");
            if (traceno == null ? !phone.equals(user(r).phone) : !code.traceno.equals(traceno)) {
                throw new BackendServer.ApiError(CODE_WRONG, "验证码输入错误");
            }
            code.checked = true;
            return Collections.singletonMap("traceno", code.traceno);
        });
        s.on("sapi/passport/user/change_student_password", r -> {
            String phone = phone(r);
            Code code = codes.get("3:" + phone);
            if (code == null || !code.checked || !code.traceno.equals(r.param("traceno"))) {
                throw new BackendServer.ApiError(CODE_WRONG, "验证已失效，请重新获取验证码");
            }
            codes.remove("3:" + phone);
            byPhone(phone).pwd = decrypt(r.need("pwd"), key(r));
            return Collections.emptyMap();
        });
        s.on("sapi/passport/user/logout", r -> {
            BackendServer.signOut(user(r).uid);
            return Collections.emptyMap();
        });
        s.on("sapi/passport/user/token_refresh", r -> session(user(r), false, true));
        s.on("sapi/passport/profile/student_info", r -> {
            Account a = user(r);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", a.name);
            data.put("gender", a.gender);
            data.put("area_name", regionName(a.regionCode));
            data.put("grade_info", gradeName(a));
            data.put("head_img_url", null);
            data.put("tel", a.phone);
            return data;
        });
        s.on("sapi/platform/app_config/org_stage_grade", r -> {
            List<Object> stages = new ArrayList<>();
            for (int stage = 1, grade = 1; stage <= STAGES.length; stage++) {
                List<Object> grades = new ArrayList<>();
                for (int i = 1; i < STAGES[stage - 1].length; i++, grade++) grades.add(node(grade, STAGES[stage - 1][i], null));
                stages.add(node(stage, STAGES[stage - 1][0], grades));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("update_status", 0);
            data.put("version", 1);
            data.put("list", Collections.singletonList(node(1, "六三学制", stages)));
            return data;
        });
        registerSignedIn(s);
    }

    /** the signed-in student's own password and reset code */
    private static void registerSignedIn(BackendServer s) {
        s.on("sapi/passport/user/update_password", r -> {
            Account account = user(r);
            try {
                checkPassword(r, account, r.need("oldPwd"));
            } catch (BackendServer.ApiError e) {
                throw new BackendServer.ApiError(PASSWORD_WRONG, "原密码错误");
            }
            account.pwd = decrypt(r.need("pwd"), key(r));
            return Collections.emptyMap();
        });
        s.on("sapi/passport/user/send_student_code", r -> {
            String phone = phone(r);
            if (!phone.equals(user(r).phone)) throw new BackendServer.ApiError(1, "该手机号不是当前账号绑定的手机号");
            text(phone, "3", true);
            return Collections.emptyMap();
        });
    }

    /** An account of the school's (uid and password), bound to phone unless it is null. */
    public static void addAccount(String uid, String pwd, String name, String phone) {
        Account account = new Account();
        account.uid = uid;
        account.pwd = pwd;
        account.name = name;
        account.phone = phone;
        accounts.put(uid, account);
    }

    private static Object sendCode(BackendServer.Request r) {
        String phone = phone(r);
        String scene = r.need("scene_type");
        if (!scene.equals("1") && byPhone(phone) == null) throw new BackendServer.ApiError(PHONE_NOT_BIND, "该手机号未绑定账号");
        Code code = text(phone, scene, scene.equals("3"));
        return code.traceno == null ? Collections.emptyMap() : Collections.singletonMap("traceno", code.traceno);
    }

    /** a new code for phone in scene, texted; with a trace number when traced */
    private static Code text(String phone, String scene, boolean traced) {
        String digits = String.format("%04d", random.nextInt(10000));
        Code code = new Code(digits, traced ? UUID.randomUUID().toString() : null);
        codes.put(scene + ":" + phone, code);
        BackendServer.sms(phone, "【OK智慧学习】验证码 " + digits + "，" + CODE_LIFE_MS / 60000 + " 分钟内有效。");
        return code;
    }

    /** account, when phone is free or already its own */
    private static Account bindable(String phone, Account account) {
        Account holder = byPhone(phone);
        if (holder != null && holder != account) throw new BackendServer.ApiError(PHONE_TAKEN, "该手机号已绑定其他账号");
        return account;
    }

    private static Code checkCode(String scene, String phone, String given) {
        Code code = codes.get(scene + ":" + phone);
        if (code == null || given == null || !code.code.equals(given)) throw new BackendServer.ApiError(CODE_WRONG, "验证码输入错误");
        if (code.expiry < System.currentTimeMillis()) throw new BackendServer.ApiError(CODE_WRONG, "验证码已过期，请重新获取");
        return code;
    }

    private static Account checkPassword(BackendServer.Request r, Account account, String encrypted) {
        String key = key(r);
        String pwd;
        try {
            pwd = decrypt(encrypted, key);
        } catch (GeneralSecurityException | RuntimeException e) {
            pwd = null;
        }
        if (account == null || account.pwd == null || !account.pwd.equals(pwd)) {
            throw new BackendServer.ApiError(PASSWORD_WRONG, "账号或密码错误");
        }
        return account;
    }

    private static Map<String, Object> session(Account account, boolean registered) {
        return session(account, registered, false);
    }

    /** a fresh token for account, signed in (refresh: its session goes on, the token it had stays valid); registered 1 for sms_code_register */
    private static Map<String, Object> session(Account account, boolean registered, boolean refresh) {
        String token = UUID.randomUUID().toString().replace("-", "");
        if (refresh) BackendServer.refresh(account.uid, token);
        else BackendServer.signIn(account.uid, token);
        Map<String, Object> data = new LinkedHashMap<>();
        if (registered) data.put("registered", 1);
        data.put("token", token);
        data.put("uid", account.uid);
        data.put("emuid", "stu" + account.uid);
        data.put("emupwd", account.emupwd);
        return data;
    }

    /** the signed-in account of the request */
    private static Account user(BackendServer.Request r) {
        String uid = r.param("uid") != null ? r.param("uid") : r.header("u");
        String token = r.param("token") != null ? r.param("token") : r.header("token");
        if (!BackendServer.signedIn(uid, token)) throw new BackendServer.ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
        return accounts.get(uid);
    }

    private static String phone(BackendServer.Request r) {
        String phone = r.need("phone");
        if (!phone.matches("1\\d{10}")) throw new BackendServer.ApiError(1, "手机号输入错误");
        return phone;
    }

    private static Account byPhone(String phone) {
        for (Account a : accounts.values()) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    private static String key(BackendServer.Request r) {
        String key = keys.get(device(r));
        if (key == null) throw new BackendServer.ApiError(1, "请先获取密钥");
        return key;
    }

    private static String device(BackendServer.Request request) {
        String udid = request.param("udid");
        return udid == null ? "" : udid;
    }

    private static Map<String, Object> node(int id, String name, List<Object> children) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", id);
        node.put("name", name);
        if (children != null) node.put("grade_info", children);
        return node;
    }

    /** "初中 七年级", or null when the stage has no such grade */
    private static String gradeName(Account a) {
        if (a.stageId < 1 || a.stageId > STAGES.length) return null;
        int first = 1;
        for (int s = 1; s < a.stageId; s++) first += STAGES[s - 1].length - 1;
        int index = a.gradeId - first + 1;
        String[] stage = STAGES[a.stageId - 1];
        return index < 1 || index >= stage.length ? null : stage[0] + " " + stage[index];
    }

    /** the names of the region code's province, city and district, from the app's region.json; null for none */
    private static synchronized String regionName(int code) throws Exception {
        if (code == 0) return null;
        if (regionNames == null) {
            regionNames = new HashMap<>();
            String json = new String(Files.readAllBytes(Paths.get("src/main/assets/region.json")), StandardCharsets.UTF_8);
            for (Object p : JSON.parseArray(json)) collectRegions((JSONObject) p, "");
        }
        return regionNames.getOrDefault(code, String.valueOf(code));
    }

    private static void collectRegions(JSONObject region, String above) {
        String name = (above + " " + region.getString("name")).trim();
        regionNames.put(region.getIntValue("code"), name);
        JSONArray below = region.containsKey("city") ? region.getJSONArray("city") : region.getJSONArray("area");
        if (below != null) for (Object r : below) collectRegions((JSONObject) r, name);
    }

    /**
     * The server side of the app's DesUtil.encrypt: Base64 text, DES/ECB/PKCS5Padding under the
     * first 8 bytes of key, UTF-8 plain text.
     */
    public static String decrypt(String base64, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
