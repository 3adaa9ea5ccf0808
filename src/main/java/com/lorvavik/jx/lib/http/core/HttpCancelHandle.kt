/*
 * Holds an OkHttp call so it can be cancelled; cancel returns null when none is set.
 */
package com.lorvavik.jx.lib.http.core

import okhttp3.Call

open class HttpCancelHandle {
    @Volatile
    internal var call: Call? = null

    open fun cancel(): Unit? {
        return call?.let {
            it.cancel()
        }
    }
}
