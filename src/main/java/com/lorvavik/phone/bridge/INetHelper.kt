package com.lorvavik.phone.bridge

/**
 * Network state for the SDK's helpers (isNetworkAvailable, ErrorLayout's message).
 */
interface INetHelper {

    fun isConnected(): Boolean
}
