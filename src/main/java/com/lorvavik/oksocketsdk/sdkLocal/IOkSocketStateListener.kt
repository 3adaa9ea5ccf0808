package com.lorvavik.oksocketsdk.sdkLocal

interface IOkSocketStateListener {
    fun onConnecting()

    fun onConnected()

    fun onConnectFailed()

    /** count: the failed attempts so far */
    fun onReconnectFailed(count: Int)
}
