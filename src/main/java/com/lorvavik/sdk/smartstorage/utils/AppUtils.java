package com.lorvavik.sdk.smartstorage.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvavik.sdk.smartstorage.Constant;
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;
import com.lorvavik.sdk.smartstorage.model.TokenBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    /** A cached token is used only while it has at least this long left. */
    private static final long TOKEN_MARGIN_MS = 60_000;
    /**
     * The index is the file type number and must line up with TYPE_ABBREVIATIONS and Constant's
     * *_FILE_TYPE values. Index 0 is the default type, which the loop skips.
     */
    private static final String[] TYPE_SUFFIXES = {"", Constant.AUDIO_TYPE, Constant.VIDEO_TYPE,
            Constant.DOCUMENT_TYPE, Constant.IMAGE_TYPE, Constant.LOG_TYPE, Constant.ARCHIVE_TYPE};
    private static final String[] TYPE_ABBREVIATIONS = {"def", "aud", "vid", "doc", "img", "log", "arc"};

    /**
     * The file type (Constant.*_FILE_TYPE, 0 to 6) of a path or a bare suffix, by its suffix;
     * 0 when the suffix is in no list.
     */
    public static int getFileType(String pathOrSuffix) {
        // Lower-cased with Locale.ROOT, so "JPG" matches "jpg" in every locale.
        String suffix = getExtensionName(pathOrSuffix).toLowerCase(Locale.ROOT);
        if (suffix.isEmpty()) return Constant.DEFAULT_FILE_TYPE;
        for (int type = 1; type < TYPE_SUFFIXES.length; type++) {
            // Each Constant.*_TYPE is a comma-separated list, split on "," alone, so its entries
            // must carry no spaces. A suffix found in two lists gets the lower type.
            if (Arrays.asList(TYPE_SUFFIXES[type].split(",")).contains(suffix)) return type;
        }
        return Constant.DEFAULT_FILE_TYPE;
    }

    /**
     * The text after the last "." ("x/a.jpg" gives "jpg"); a bare suffix ("jpg") comes back as it
     * is; null gives "".
     */
    public static String getExtensionName(String pathOrSuffix) {
        if (pathOrSuffix == null) return "";
        // Without a dot, lastIndexOf gives -1 and the whole string comes back. A dot in a folder
        // name counts too: "a.b/file" gives "b/file", and "x/a." gives "".
        return pathOrSuffix.substring(pathOrSuffix.lastIndexOf('.') + 1);
    }

    /**
     * The key prefix of a file's type, e.g. "img" for a picture.
     */
    public static String getFileAbbreviation(String pathOrSuffix) {
        return TYPE_ABBREVIATIONS[getFileType(pathOrSuffix)];
    }

    public static byte[] inputToByte(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Read returns -1 at the end. The stream is not closed here; it stays the caller's.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * Whether a cached token (the JSON the upload host sent) is still usable: it parses, has a
     * token and does not expire within the next minute.
     */
    public static boolean verifyToken(String tokenJson) {
        if (TextUtils.isEmpty(tokenJson)) return false;
        try {
            TokenBean bean = new Gson().fromJson(tokenJson, TokenBean.class);
            // The token must stay valid for more than 60 s from now. A token expiring in 59 s is
            // rejected.
            return bean != null && !TextUtils.isEmpty(bean.getToken())
                    && bean.getExpireTime() > System.currentTimeMillis() + TOKEN_MARGIN_MS;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Takes the first of the file keys that HttpUtils.getFileKey cached (stored as "[k1, k2]"),
     * or null when none is left.
     */
    public static synchronized String getFileKeyFromCache(OkayUploadRequest request) {
        String cached = SPUtils.getString(request.context, Constant.FILE_KEY, "");
        // The cache is stored in List.toString form, so keys must not contain brackets or ", ".
        // For "[a, b, c]", this returns "a" and stores "[b, c]"; for "[c]", it returns "c" and
        // removes the entry.
        String list = cached.replace("[", "").replace("]", "").trim();
        if (list.isEmpty()) return null;
        List<String> keys = new ArrayList<>(Arrays.asList(list.split(",\\s*")));
        String key = keys.remove(0);
        if (keys.isEmpty()) {
            SPUtils.remove(request.context, Constant.FILE_KEY);
        } else {
            SPUtils.putString(request.context, Constant.FILE_KEY, keys.toString());
        }
        return key;
    }

    public static String getDeviceType() {
        return "android";
    }

    public static String getSdkVersion() {
        return Constant.UPLOAD_HTTP_SERVICE_VERSION_CODE;
    }
}
