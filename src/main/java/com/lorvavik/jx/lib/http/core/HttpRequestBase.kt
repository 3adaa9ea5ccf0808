package com.lorvavik.jx.lib.http.core

import okhttp3.MediaType
import okhttp3.OkHttpClient

/**
 * What every request shares (client, url, headers, gzip, cancel handle); the method call at the
 * end of the chain picks the kind of request.
 */
class HttpRequestBase(internal val client: OkHttpClient, internal val url: String) {
    internal var header: HttpStringMap? = null
    internal var gzip: Boolean = false
    internal var cancelHandle: HttpCancelHandle? = null

    /**
     * Each setter returns this object, so a chain ends in get, contentPost or multipartPost.
     */
    fun header(header: HttpStringMap?) = apply { this.header = header }

    /** true: the request body is sent gzip-compressed (Content-Encoding: gzip) */
    fun gzip(gzip: Boolean) = apply { this.gzip = gzip }

    fun cancelHandle(cancelHandle: HttpCancelHandle?) = apply { this.cancelHandle = cancelHandle }

    fun get() = HttpGet(this)

    fun contentPost() = HttpContentPost(this)

    fun multipartPost(type: MediaType) = HttpMultipartPost(this, type)
}
