/*
 * Sends a GET with no body and appends the parameters to the URL through Util.buildGetParams.
 */
package com.lorvavik.jx.lib.http.core

import okhttp3.RequestBody

class HttpGet(baseInfo: HttpRequestBase) : HttpRequestAble(baseInfo) {
    private var params: HttpStringMap? = null

    override fun getUrlSuffix(): String {
        // params stays null until params() is called and is passed on as null.
        return Util.buildGetParams(params)
    }

    fun params(params: HttpStringMap): HttpGet {
        this.params = params
        return this
    }

    override fun getMethod(): String {
        return "GET"
    }

    override fun getRequestBody(): RequestBody? {
        return null
    }
}
