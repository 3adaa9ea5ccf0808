package com.lorvavik.jx.lib.http.core

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/** Settings of the one OkHttpClient that HttpClient builds. */
class HttpClientInitConfig {
    val interceptors = mutableListOf<Interceptor>()

    /**
     * Interceptors run in list order. Ones added after buildClient do not reach a client already
     * built.
     */
    fun buildClient(): OkHttpClient = OkHttpClient.Builder().apply { interceptors.forEach { addInterceptor(it) } }.build()
}
