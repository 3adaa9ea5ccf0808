package com.lorvavik.jx.lib.dotreport

/**
 * Both providers must be set through init before getToken or getUid are called. Otherwise lateinit
 * access throws.
 */
object OkayLogManager {
    //获取当前用户的token，必须设置
    lateinit var tokenProvider: () -> String
    //获取当前用户身份的uid，必须设置
    lateinit var uidProvider: () -> String
    //供业务方进行初始化参数传递
    fun  init(uid : (() ->String), token:(()->String)){
        this.uidProvider = uid
        this.tokenProvider = token
    }
}

/**
 * The provider is called on each use, so the token is always current.
 */
fun getToken(): String = OkayLogManager.tokenProvider()

fun getUid(): String = OkayLogManager.uidProvider()
