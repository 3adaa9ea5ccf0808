/*
 * Gives bridge code a reified post that supplies T's class to the configured HttpDelegate;
 * httpDelegate reads the delegate installed by BridgeSDKInterface.setHttpDelegate and throws
 * NullPointerException if none was set.
 */
package com.lorvavik.phone.bridge.http

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean
import com.lorvavik.phone.bridge.internal.internalHttpDelegate

import org.json.JSONObject

internal inline fun <reified T: HttpBaseBean> HttpDelegate.post(
    url:String,
    noinline onFillParams:(JSONObject) -> Unit,
    cancelHandle:HttpCancel,
    noinline onSuccess:(T) -> Unit,
    noinline onFailed:(msg:String, code:Int?) -> Boolean
                                                              ) {
    httpDelegate.post(T::class.java, url, onFillParams, cancelHandle, onSuccess, onFailed)
}

internal val httpDelegate:HttpDelegate
    get() = internalHttpDelegate!!
