package com.lorvavik.jx.lib.http.util

import java.util.UUID

/**
 * A random UUID's 36-character text minus its four hyphens, which leaves 32 characters.
 */
object AppRequestId {
    /** A new id on every call (32 hex digits), sent as the requestid header. */
    fun genRequestId(): String = UUID.randomUUID().toString().replace("-", "")
}
