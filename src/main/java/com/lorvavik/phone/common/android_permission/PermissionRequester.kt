/*
 * Wraps runtime permission requests behind callbacks. request answers at once when nothing is
 * denied. Otherwise it stores the callback under a new key and starts PermissionHolderActivity,
 * which reads the key back and reports through notifySignal. The callback map is a plain HashMap
 * with no locking.
 */
package com.lorvavik.phone.common.android_permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

/**
 * 包装一层权限申请机制
 */
object PermissionRequester {

    /**
     * Entries live from request until the holder activity finishes and calls removeSignal.
     */
    private val callbacks = HashMap<String, (Boolean, List<String>?) -> Unit>()

    fun request(
        activity: Activity,
        permissions: Array<String>,
        cb: (Boolean, List<String>?) -> Unit
    ) {
        val list = getDeniedPermissionsOrNull(activity, permissions)
        if (list != null) {
            // The key is the current time in milliseconds, moved forward when needed so that
            // every request gets its own key.
            val signal = com.lorvavik.jx.lib.permission.PermissionRequester.nextKey().toString()
            callbacks[signal] = cb
            // Only the denied subset is passed on, not the full requested array.
            PermissionHolderActivity.launch(activity, signal, list.toTypedArray())
        } else {
            // All already granted: the callback runs synchronously with no denied list.
            cb.invoke(true, null)
        }
    }

    internal fun removeSignal(signal: String?) {
        if (signal == null) return
        callbacks.remove(signal)
    }

    internal fun notifySignal(signal: String?, result: Boolean, deniedPermissions: List<String>? = null) {
        // A null or unknown signal makes this a no-op.
        callbacks[signal]?.invoke(result, deniedPermissions)
    }

    internal fun checkSignalValid(signal: String?): Boolean {
        return callbacks[signal] != null
    }

    internal fun getDeniedPermissionsOrNull(context: Context, permissions: Array<String>): List<String>? {
        // Returns null instead of an empty list, so callers read null as all granted.
        return permissions.asSequence().filter {
            ActivityCompat.checkSelfPermission(
                context, it
            ) != PackageManager.PERMISSION_GRANTED
        }.toList().takeIf { it.isNotEmpty() }
    }
}
