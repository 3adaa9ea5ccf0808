package server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The passport host's account endpoints (the login endpoints come with issue 7). user/key hands
 * out a fresh key per request and keeps the last one per device (base param udid, else one
 * shared slot), which the endpoints that take an encrypted password decrypt with (decrypt).
 */
public class AccountApi {

    private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> keys = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        s.on("sapi/passport/user/key", request -> {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
            keys.put(device(request), key.toString());
            return Collections.singletonMap("key", key.toString());
        });
    }

    /** the last key handed to the device that sent request, or null */
    static String keyOf(BackendServer.Request request) {
        return keys.get(device(request));
    }

    private static String device(BackendServer.Request request) {
        String udid = request.param("udid");
        return udid == null ? "" : udid;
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
