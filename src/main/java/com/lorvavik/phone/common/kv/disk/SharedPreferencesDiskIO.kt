/*
 * Stores each archive value as a string in one private SharedPreferences file, passing it through
 * the injected converter factory on every write and every read.
 */
package com.lorvavik.phone.common.kv.disk

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.lorvavik.phone.common.kv.Archive

/**
 * SharedPreferences磁盘输入输出
 */
class SharedPreferencesDiskIO constructor(
    context: Context,
    cacheName: String,
    identifier: String?,
    private val converterFactory: DiskValueConverter.Factory<String>
) : DiskIO<String> {

    companion object {

        /**
         * Sentinel passed as the getString default, so that a missing key can be told apart and
         * answered with the archive's default value.
         */
        private const val NO_VALUE = "com.lorvavik.phone.common.kv_observable.CacheCore.DEFAULT_VALUE"

    }

    /**
     * The file name joins cache name and identifier; a null identifier becomes the text null, so
     * cache "settings" maps to "settings_null".
     */
    private val sp: SharedPreferences = context.getSharedPreferences("${cacheName}_$identifier", Context.MODE_PRIVATE)

    override fun <T> write(value: T, archive: Archive<T>) {
        sp.edit {
            // edit without commit applies the change asynchronously, but the in-memory preferences
            // update at once, so a following read sees the new value.
            putString(archive.key, converterFactory.writeConverter<T>(archive.clazz).convert(value))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> read(archive: Archive<T>): T {
        val key = archive.key
        val defaultValue = archive.defaultValue
        return sp.getString(key, NO_VALUE).let {
            if (it == NO_VALUE) {
                defaultValue
            } else {
                it?.run { converterFactory.readConverter<T>(archive.clazz).convert(this) }
            }
        } as T
    }

    override fun onDestroy() {
    }
}
