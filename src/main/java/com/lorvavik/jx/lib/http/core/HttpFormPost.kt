/*
 * Encodes a string map as a URL-encoded form body for a POST request.
 */
package com.lorvavik.jx.lib.http.core

import okhttp3.FormBody
import okhttp3.RequestBody

class HttpFormPost(baseInfo: HttpRequestBase) : HttpRequestAble(baseInfo) {
    private var params: HttpStringMap? = null
    fun params(params: HttpStringMap): HttpFormPost {
        this.params = params
        return this
    }

    override fun getRequestBody(): RequestBody? {
        // A null or empty map gives no body rather than an empty form, and the !! below relies on
        // this check.
        if (params.isNullOrEmpty()) {
            return null
        }
        val fbd = FormBody.Builder()
        for ((k, v) in params!!.entries) {
            fbd.add(k, v)
        }
        return fbd.build()
    }

    override fun getMethod(): String {
        return "POST"
    }
}
