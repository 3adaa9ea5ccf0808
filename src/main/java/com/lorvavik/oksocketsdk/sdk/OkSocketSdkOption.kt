package com.lorvavik.oksocketsdk.sdk

/**
 * How OkSocketSdkLocal connects: whether to reconnect, the fixed interval between attempts (ms),
 * the most attempts, and headers (also sent as query parameters).
 */
class OkSocketSdkOption private constructor(builder: Builder) {
    val reconnect: Boolean = builder.reconnect
    val reconectInterval: Long = builder.reconectInterval
    val reconnectMax: Int = builder.reconnectMax
    val headers: Map<String, String>? = builder.headers

    class Builder {
        internal var reconnect = true
        internal var reconectInterval = 3000L
        internal var reconnectMax = 5
        internal var headers: Map<String, String>? = null

        fun reconnect(reconnect: Boolean) = apply { this.reconnect = reconnect }

        fun reconectInterval(interval: Long) = apply { this.reconectInterval = interval }

        fun reconnectMax(max: Int) = apply { this.reconnectMax = max }

        fun headers(headers: Map<String, String>?) = apply { this.headers = headers }

        fun build() = OkSocketSdkOption(this)
    }
}
