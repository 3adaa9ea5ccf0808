/*
 * Holds the SDK-wide HTTP delegate and URL set filled in by the MagicSDKInterface setters, and
 * exposes non-null accessors plus a reified post shortcut.
 */
package com.lorvavik.magic.sdk.http

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean
import org.json.JSONObject

var _httpDelegate: MagicHttpDelegate? = null
/**
 * Reading this before setHttpDelegate runs throws NullPointerException through !!; urlDelegate
 * behaves the same way before setUrls.
 */
val httpDelegate: MagicHttpDelegate
    get() = _httpDelegate!!

var _urlDelegate: IUrls? = null
val urlDelegate: IUrls
    get() = _urlDelegate!!
val okayUrls: MagicHttpHost
    get() = httpDelegate.magicHttpHost

/**
 * Ignores its receiver and posts through the global httpDelegate, passing T's class as clazz.
 */
inline fun <reified T : HttpBaseBean> MagicHttpDelegate.post(
    url: String,
    noinline onFillParams: (JSONObject) -> Unit,
    cancelHandle: HttpCancel,
    noinline onSuccess: (T) -> Unit,
    noinline onFailed: ((String, Int) -> Boolean)
) {
    httpDelegate.post(
        T::class.java,
        url,
        onFillParams,
        cancelHandle,
        onSuccess,
        onFailed
    )
}
