package com.lorvavik.jx.lib.http.core

import java.net.URLEncoder

internal object Util {

    /**
     * Builds a query string "?key=value&..." from the entries whose key and value are both non-empty.
     */
    fun buildGetParams(params: HttpStringMap?): String {
        // Null or empty params give "" so the caller can append the result to a URL
        // unconditionally.
        if (params.isNullOrEmpty()) {
            return ""
        }
        val encodedUrl = StringBuilder("?")
        params.keys.forEach {
            val value = params[it]
            // Entries with an empty key or value are dropped; keys and values are URL encoded
            // as UTF-8.
            if (value != null && it.isNotEmpty() && value.isNotEmpty()) {
                encodedUrl.append(URLEncoder.encode(it, "UTF-8")).append("=")
                    .append(URLEncoder.encode(value, "UTF-8")).append("&")
            }
        }

        val length = encodedUrl.length
        // Trims the trailing '&', e.g. "?a=1&b=2&" becomes "?a=1&b=2"; if no entry qualified, "?"
        // is returned.
        if (encodedUrl[length - 1] == '&') {
            encodedUrl.deleteCharAt(length - 1)
        }

        return encodedUrl.toString()
    }
}
