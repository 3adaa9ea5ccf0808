/*
 * Wraps the phone-binding flow in a process-wide singleton. sendCode requests a verification code
 * and keeps the traceno from its response, and bindPhone then sends that traceno along with the
 * phone and code. Each request has its own cancel handle. clean clears the traceno and cancels
 * both requests.
 */
package com.lorvavik.jx.module.student.bind.vm

import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKAccountDataInterface

object PhoneBindModel {

    private val cancelHandle_sendCode = HttpCancelHandle()
    private val cancelHandle_bindPhone = HttpCancelHandle()
    private var lastTraceno: String? = null

    fun sendCode(
        phone: String,
        onSuccess: () -> Unit,
        onError: (msg: String?, code: Int?) -> Unit
    ) {
        OKAccountDataInterface.sendVerifyCodeForLogin(
            1,
            phone, { data ->
                lastTraceno = data?.traceno; onSuccess()
            }, { msg, code ->
                onError(msg, code)
            }, cancelHandle_sendCode
        )
    }

    fun bindPhone(
        phone: String, code: String,
        success: (token: String, code: String?) -> Unit,
        failed: (msg: String?, code: Int?) -> Unit
    ) {
        // If sendCode has not succeeded since the last clean, lastTraceno is null here. success
        // receives the phone as its first argument and the callback value as its second.
        OKAccountDataInterface.phoneBind(
            phone, code, lastTraceno, {
                success(phone, it)
            }, {
                    message, responseCode -> failed(message, responseCode)
            }, cancelHandle_bindPhone
        )
    }

    private fun cancelRequest() {
        cancelHandle_sendCode.cancel()
        cancelHandle_bindPhone.cancel()
    }

    fun clean() {
        lastTraceno = null
        cancelRequest()
    }
}
