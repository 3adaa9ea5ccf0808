package com.lorvavik.oksocketsdk

enum class OkSocketConnectState {
    DISCONNECT, CONNECTING, CONNECTED, CONNECT_FAILED, RECONNECTING
}
