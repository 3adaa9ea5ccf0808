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
            // The key is the current time in milliseconds, so two requests in the same millisecond
            // share a key and the later callback replaces the earlier one.
            val s = System.currentTimeMillis().toString()
            callbacks[s] = cb
            PermissionHolderActivity.launch(activity, s, p)
        }
    }

    internal val callbacks = hashMapOf<String, (Boolean) -> Unit>()

}
