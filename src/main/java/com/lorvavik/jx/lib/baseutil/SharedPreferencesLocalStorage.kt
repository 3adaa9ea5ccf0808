package com.lorvavik.jx.lib.baseutil

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread

/**
 * [LocalStorage] in the SharedPreferences file [name] of the app (looked up on each call, so it
 * follows GlobalApplication). Saving null removes the key; the async calls answer on the main
 * thread.
 */
class SharedPreferencesLocalStorage(private val name: String) : LocalStorage {

    /**
     * Fetched on every use; a null name or a missing application fails here, not at construction.
     */
    private val prefs
        get() = GlobalApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun save(key: String, data: String?): Boolean =
        prefs.edit().run { if (data == null) remove(key) else putString(key, data) }.commit()

    override fun get(key: String): String? = prefs.getString(key, null)

    override fun saveAsync(key: String, data: String, result: (Boolean) -> Unit) {
        // Each call gets its own thread. Only the result callback runs on the main thread.
        thread { save(key, data).let { Handler(Looper.getMainLooper()).post { result(it) } } }
    }

    override fun getAsync(key: String, result: (String?) -> Unit) {
        thread { get(key).let { Handler(Looper.getMainLooper()).post { result(it) } } }
    }

    override fun delete(key: String) {
        prefs.edit().remove(key).commit()
    }
}
