/*
 * Builds a POST body from exactly one of a byte array, a string or a file. Each body() call clears
 * the other two, so the last call wins.
 */
package com.lorvavik.jx.lib.http.core

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class HttpContentPost(baseInfo: HttpRequestBase) : HttpRequestAble(baseInfo) {
    private var data1: ByteArray? = null
    private var data2: String? = null
    private var data3: File? = null

    fun body(data: ByteArray): HttpContentPost {
        data1 = data
        data2 = null
        data3 = null
        return this
    }

    fun body(data: String): HttpContentPost {
        data1 = null
        data2 = data
        data3 = null
        return this
    }

    fun body(data: File): HttpContentPost {
        data1 = null
        data2 = null
        data3 = data
        return this
    }

    /**
     * Checks bytes, then string, then file, and returns null when body() was never called, so the
     * request has no body.
     */
    override fun getRequestBody(): RequestBody? {
        // No media type is passed, so the built body's contentType() is null; the same holds for
        // the string and file cases below.
        var body = data1?.let {
            return@let it.toRequestBody()
        }
        if (null == body) {
            body = data2?.let {
                it.toRequestBody()
            }
        }
        if (null == body) {
            body = data3?.let {
                it.asRequestBody()
            }
        }
        return body
    }

    override fun getMethod(): String {
        return "POST"
    }
}
