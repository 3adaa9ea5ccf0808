/*
 * Keeps WebActivityExtra objects in a process-wide map keyed by id string. Entries stay until
 * remove is called, which returns the dropped entry.
 */
package com.lorvavik.jx.module.base.ui.util

import java.util.HashMap

object WebActivityExtras {

    private val extras = HashMap<String, WebActivityExtra>()

    fun get(id: String): WebActivityExtra? {
        return extras[id]
    }

    fun put(id: String, ext: WebActivityExtra) {
        extras[id] = ext
    }

    fun remove(id: String): WebActivityExtra? {
        return extras.remove(id)
    }

}
