/*
 * Holds the business code and message; setting "a--b" stores "b", and any other text is stored
 * unchanged.
 */
package com.lorvavik.jx.lib.http

class OkayHttpMeta {
    var ecode: Int? = null

    var emsg: String? = null
        set(value) {
            field = if (value != null && value.contains("--")) runCatching { value.split("--")[1] }.getOrDefault(value)
            else value
        }
}
