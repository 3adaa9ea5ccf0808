/*
 * Shared settings for the request builders: log tag, fallback error text, the success business
 * code, the scope for async requests, and global hooks and token and uid providers that stay null
 * until assigned. putCommonHeader stamps every outgoing header map, and the toast helpers show
 * failure text.
 */
@file:JvmName("OkayHttpKt")

package com.lorvavik.jx.lib.http

import android.os.Build
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.core.HttpStringMap
import com.lorvavik.jx.lib.http.util.AppRequestId
import com.lorvavik.jx.lib.widget.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

const val HTTP_LOG_TAG: String = "okay_http_log"

const val commonRequestErrorMessage: String = "网络不给力"

const val commonServerSuccessCode: Int = 0 /*服务器请求成功时的 业务码*/

/**
 * As a MainScope, async response handling and callbacks run on the main dispatcher.
 */
internal val httpScope: CoroutineScope = MainScope()

internal var globalResponseListenerBeforeCallback: ((String, OkayHttpBaseResponse) -> Unit)? = null

internal var serverAbnormalCodeListener: ((OkayHttpMeta) -> Unit)? = null

internal var tokenOffer: (() -> String?)? = null

internal var uidOffer: (() -> String?)? = null

/**
 * Runs once per request, so each gets a new requestid; token and u are left out when their
 * provider is unset or returns null.
 */
internal fun putCommonHeader(header: HttpStringMap) {

    with(header) {
        put("requestid", AppRequestId.genRequestId())
        tokenOffer?.invoke()?.let { put("token", it) }  /*扔token进去*/
        uidOffer?.invoke()?.let { put("u", it) }      /*扔uid进去*/
        put("appversion", U.getApkVersionName())
        put("m", "okapp_stu")
        put("Request-From", "okapp_stu")
        put("rom", Build.DISPLAY ?: "unknow")
        put("Connection", "close")
        put("Content-Type", "application/json")
    }
}

fun toastNetworkError() {
    toast(commonRequestErrorMessage)
}

/*网络请求失败 吐司公共API*/
fun toastOnFailed(msg: String?) {
    // A null message falls back to the generic network text.
    if (msg == null) {
        toastNetworkError()
    } else {
        toast(msg)
    }
}

/* the same as an extension, as callers also write it: `msg.toastOnFailed()` */
@JvmName("toastOnFailedOf")
fun String?.toastOnFailed(): Unit = toastOnFailed(this)
