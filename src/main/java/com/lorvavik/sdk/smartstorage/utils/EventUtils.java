package com.lorvavik.sdk.smartstorage.utils;

import com.lorvavik.sdk.smartstorage.Constant;
import com.lorvavik.sdk.smartstorage.provider.UploadProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Upload statistics. Each finished upload is recorded locally (the last
 * Constant.MAX_COUNT_TO_REPORT, in the "smart_s" preferences under "upload_events"). No report
 * host is known for release builds (Constant names only placeholder hosts), so nothing is sent:
 * isReport() is false and uploadEvent only logs.
 */
public class EventUtils {
    private static final String KEY = "upload_events";

    public static boolean isReport() {
        return false;
    }

    public static void uploadEvent(Map<String, String> headers) {
        LogUtils.d("EventUtils", "upload events (not sent): " + events());
    }

    /**
     * state: 1 uploaded, 0 failed; uid: the first part of the file key.
     */
    public static synchronized void saveToDb(String path, int state, long time, String uid) {
        // Before UploadProvider.onCreate has run, the event is dropped.
        if (UploadProvider.context == null) return;
        try {
            JSONArray events = events();
            // org.json drops a key whose value is null, so a null path or uid is left out of the
            // event.
            events.put(new JSONObject().put("path", path).put("state", state).put("time", time).put("uid", uid));
            while (events.length() > Constant.MAX_COUNT_TO_REPORT) events.remove(0);
            SPUtils.putString(UploadProvider.context, KEY, events.toString());
        } catch (JSONException e) {
            LogUtils.e("EventUtils", e.toString());
        }
    }

    /**
     * This shares the class lock with saveToDb, so a read and its rewrite do not interleave. A
     * missing or corrupt list reads as empty, and the next save overwrites it.
     */
    static synchronized JSONArray events() {
        try {
            return new JSONArray(SPUtils.getString(UploadProvider.context, KEY, "[]"));
        } catch (JSONException | RuntimeException e) {
            return new JSONArray();
        }
    }
}
