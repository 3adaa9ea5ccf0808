/*
 * Holds one shared OkHttpClient, and initClient must run before url or cancel, which otherwise
 * throw on the uninitialized lateinit field.
 */
package com.lorvavik.jx.lib.http.core

import okhttp3.OkHttpClient

object HttpClient {
    private lateinit var client: OkHttpClient

    fun initClient(config: HttpClientInitConfig) {
        client = config.buildClient()
    }

    fun url(url: String): HttpRequestBase {
        return HttpRequestBase(client, url)
    }

    /**
     * Cancels both queued and running calls whose request tag equals the given tag by equals.
     */
    fun cancel(tag: Any) {
        for (call in client.dispatcher.queuedCalls()) {
            if (call.request().tag() == tag)
                call.cancel()
        }
        for (call in client.dispatcher.runningCalls()) {
            if (call.request().tag() == tag)
                call.cancel()
        }
    }

}
