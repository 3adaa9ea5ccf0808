package com.lorvavik.phone.im.core

/** Which app the IM client runs in; KFParamProvider maps it to the chat server's login codes. */
enum class ClientType {
    PHONE_STUDENT, PHONE_PARENT
}
