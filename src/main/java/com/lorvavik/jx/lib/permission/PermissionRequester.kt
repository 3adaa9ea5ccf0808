package com.lorvavik.jx.lib.permission

import android.app.Activity

object PermissionRequester {

    /**
     * When the permission is already held the callback runs synchronously and no activity is
     * started.
     */
    fun request(activity: Activity, p: String, cb: (Boolean) -> Unit) {
        if (permissionGranted(p)) {
            cb(true)
        } else {
            // The key is the current time in milliseconds, moved forward when needed so that
            // every request gets its own key.
            val s = nextKey().toString()
            callbacks[s] = cb
            PermissionHolderActivity.launch(activity, s, p)
        }
    }

    internal val callbacks = hashMapOf<String, (Boolean) -> Unit>()

    private var lastKey = 0L

    @Synchronized
    internal fun nextKey(): Long {
        lastKey = maxOf(System.currentTimeMillis(), lastKey + 1)
        return lastKey
    }

}
