/*
 * Keeps one uid string in a private SharedPreferences file so getUid can read it back later.
 */
package com.lorvavik.phone.bridge.internal.cache

import android.content.Context
import android.content.SharedPreferences

internal class BridgeSDKDiskCache(context: Context) {

    private val sp: SharedPreferences = context.getSharedPreferences("bridge_sdk_cache", Context.MODE_PRIVATE)

    fun getUid(): String? {
        return sp.getString("uid", null)
    }

    fun saveUid(studentId: String?) {
        // apply writes asynchronously, and a null value removes the key, so getUid then returns
        // null.
        sp.edit().putString("uid", studentId).apply()
    }

}
