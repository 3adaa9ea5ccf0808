package com.lorvavik.jx.module.hostsetting

/**
 * Debug-only proxy that Flutter pages use (OkayUrls.flutterDelegateIP/Port). Nothing in the app
 * sets one, so both read null and OkayUrls gives "".
 */
object FlutterDelegateInfo {
    private var ip: String? = null
    private var port: String? = null

    /**
     * null means no proxy is set.
     */
    fun getIP(): String? = ip

    fun getPort(): String? = port
}
