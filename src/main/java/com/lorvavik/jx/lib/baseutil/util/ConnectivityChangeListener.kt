/*
 * Process-wide fan-out of network changes. The first access to the object registers one
 * NetworkUtils listener, which forwards each connect and disconnect to every function in
 * listeners.
 */
package com.lorvavik.jx.lib.baseutil.util

import com.blankj.utilcode.util.NetworkUtils

/**
 * desc : 全局的网络变化监听
 */
object ConnectivityChangeListener {

    // 状态变化监听，参数分别是 isWifi isConnected
    val listeners = HashSet<(Boolean, Boolean) -> Unit>()

    init {
        NetworkUtils.registerNetworkStatusChangedListener(object :
            NetworkUtils.OnNetworkStatusChangedListener {
            override fun onConnected(networkType: NetworkUtils.NetworkType) {
                // Only NETWORK_WIFI counts as Wi-Fi; any other connected type reports (false,
                // true).
                val isWifi = networkType == NetworkUtils.NetworkType.NETWORK_WIFI
                listeners.forEach {
                    it(isWifi, true)
                }
            }

            override fun onDisconnected() {
                // A disconnect always reports (false, false).
                listeners.forEach {
                    it(false, false)
                }
            }
        })
    }
}
