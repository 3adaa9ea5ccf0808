/*
 * Holds app-wide hooks for the HTTP layer by writing them into package-level variables, which
 * request code such as the upload entity reads when responses arrive.
 */
package com.lorvavik.jx.lib.http

object OkayHttp {

    /**
     * 统一的服务器错误回调，比如服务器返回的错误码
     */
    fun setServerAbnormalCodeListener(listener:(OkayHttpMeta)->Unit){
        serverAbnormalCodeListener = listener
    }

    /**
     * Stores supplier functions rather than values, so whoever calls them gets the token and uid
     * current at that moment.
     */
    fun offerUserInfo(tokenOffer: ()->String?, uidOffer: ()->String?) {
        com.lorvavik.jx.lib.http.tokenOffer = tokenOffer
        com.lorvavik.jx.lib.http.uidOffer = uidOffer
    }

    /**
     * 统一的接口回调回调，在对应的业务回调之前
     */
    fun setGlobalResponseListenerBeforeCallback(listener: (String,OkayHttpBaseResponse)->Unit) {
        globalResponseListenerBeforeCallback = listener
    }

}
