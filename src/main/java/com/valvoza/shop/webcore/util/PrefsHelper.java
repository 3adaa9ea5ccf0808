package com.valvoza.shop.webcore.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The web SDK's preferences (one file, named at init). Values are strings, booleans, ints, longs
 * or floats; get answers the default before init or when the key is missing.
 */
public class PrefsHelper {
    /**
     * Static: the last init chooses the file for every caller.
     */
    private static SharedPreferences prefs;

    public static void init(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        // Before init, nothing is stored and no error is raised.
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : String.valueOf(value));
        // apply writes to disk later; a get right after already sees the new value in memory.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        if (prefs == null || !prefs.contains(key)) return defaultValue;
        // Answers the stored type, e.g. an Integer for a value put as an Integer.
        Object value = prefs.getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
