/*
 * Static wrappers over SharedPreferences. Most methods use the private file "smart_s", and a few
 * overloads take another file name. String and boolean writes use commit, which blocks until the
 * disk write ends. Int, float, long, remove and clear use apply, which updates memory at once and
 * writes later. Every method is synchronized on the class, so calls from different threads run one
 * at a time.
 */
package com.lorvavik.sdk.smartstorage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SPUtils {
    /**
     * Default preferences file; HttpUtils writes its cached file ids and tokens here.
     */
    private static final String CONFIG = "smart_s";
    public static final String CONNECT_WIFI_SSID = "connect_wifi_ssid";

    private static synchronized SharedPreferences getSharedPreference(Context context, String config) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(config, Context.MODE_PRIVATE);
    }

    public static synchronized void putString(Context context, String key, String value) {
        // The boolean result of commit is not checked, so a failed write goes unreported.
        getSharedPreference(context, CONFIG).edit().putString(key, value).commit();
    }

    public static synchronized void putString(Context context, String config, String key, String value) {
        getSharedPreference(context, config).edit().putString(key, value).commit();
    }

    public static synchronized String getString(Context context, String key, String defaultValue) {
        return getSharedPreference(context, CONFIG).getString(key, defaultValue);
    }

    public static synchronized String getString(Context context, String config, String key, String defaultValue) {
        return getSharedPreference(context, config).getString(key, defaultValue);
    }

    public static synchronized void putBoolean(Context context, String key, Boolean value) {
        getSharedPreference(context, CONFIG).edit().putBoolean(key, value).commit();
    }

    public static synchronized boolean getBoolean(Context context, String key, Boolean defaultvalue) {
        return getSharedPreference(context, CONFIG).getBoolean(key, defaultvalue);
    }

    public static synchronized void putInt(Context context, String key, int value) {
        // apply returns before the disk write, so a crash right after may lose the value, though
        // reads in this process already see it.
        getSharedPreference(context, CONFIG).edit().putInt(key, value).apply();
    }

    public static synchronized int getInt(Context context, String key, int defaultvalue) {
        return getSharedPreference(context, CONFIG).getInt(key, defaultvalue);
    }

    public static synchronized void putFloat(Context context, String config, String key, float value) {
        getSharedPreference(context, config).edit().putFloat(key, value).apply();
    }

    public static synchronized float getFloat(Context context, String key, Float defaultvalue) {
        return getSharedPreference(context, CONFIG).getFloat(key, defaultvalue);
    }

    public static synchronized void putLong(Context context, String key, long value) {
        getSharedPreference(context, CONFIG).edit().putLong(key, value).apply();
    }

    public static synchronized long getLong(Context context, String key, long defaultvalue) {
        return getSharedPreference(context, CONFIG).getLong(key, defaultvalue);
    }

    public static synchronized void remove(Context context, String key) {
        getSharedPreference(context, CONFIG).edit().remove(key).apply();
    }

    public static synchronized void clear(Context context, String config) {
        // A null or empty name falls back to the default file. Clearing removes every key in that
        // file, including the cached tokens and "file_key".
        if (TextUtils.isEmpty(config)) {
            config = CONFIG;
        }
        getSharedPreference(context, config).edit().clear().apply();
    }
}
