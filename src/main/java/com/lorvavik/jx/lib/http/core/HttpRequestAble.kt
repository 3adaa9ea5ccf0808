package com.lorvavik.jx.lib.http.core

import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody

/**
 * One blocking request: subclasses give the method, the body and any url suffix.
 */
abstract class HttpRequestAble(private val baseInfo: HttpRequestBase) {

    open fun getUrlSuffix(): String = ""

    abstract fun getMethod(): String

    abstract fun getRequestBody(): RequestBody?

    /**
     * Runs on the calling thread. A cancelled call gives code_task_cancel; no answer (or a request
     * that can't be built) gives code_network_error; otherwise the HTTP code and the body text.
     */
    fun doRequest(): HttpResponse {
        val response = HttpResponse()
        var call: Call? = null
        try {
            // Only the body is compressed. A request without a body gets no Content-Encoding
            // header.
            val body = getRequestBody()?.let { if (baseInfo.gzip) GzipRequestBody(it) else it }
            val builder = Request.Builder().url(baseInfo.url + getUrlSuffix()).method(getMethod(), body)
            baseInfo.header?.forEach { (name, value) -> builder.header(name, value) }
            if (body is GzipRequestBody) builder.header("Content-Encoding", "gzip")
            // Handed to the cancel handle before execute, so a cancel from another thread can stop
            // the blocking call.
            call = baseInfo.client.newCall(builder.build()).also { baseInfo.cancelHandle?.call = it }
            call.execute().use {
                response.code = it.code
                // The body is read inside use, before the response is closed. HTTP error statuses
                // land here too, not in catch.
                response.bodyString = it.body?.string()
            }
        } catch (e: Exception) {
            // call is still null when building the request failed, so that failure counts as a
            // network error.
            response.code = if (call?.isCanceled() == true) HttpResponse.code_task_cancel else HttpResponse.code_network_error
        }
        return response
    }
}
