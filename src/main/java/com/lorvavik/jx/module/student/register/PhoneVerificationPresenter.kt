/*
 * Holds the phone number and verification state for a phone sign-up or login screen, and passes
 * server results to a single IdentifyCodeListener. The caller first checks input with
 * setPhoneNumberForIdentify or setPhoneNumberForRegister, which store the number only when
 * isMobileLegal accepts it. requestVerification and requestRegister then send the stored values
 * through OKAccountDataInterface. Their callbacks update identifySuccess or registerSign before
 * they notify the listener.
 */
package com.lorvavik.jx.module.student.register

import android.text.TextUtils
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKAccountDataInterface

class PhoneVerificationPresenter {

    /** 注册或登录的手机号 */
    var registerPhoneNumber: String? = null
        private set

    /** 注册或登录的验证码 */
    var registerIdentifyCode: String? = null

    /** 注册后的返回的sign */
    var registerSign: String? = null
        private set

    /** 请求验证码的手机号 */
    var identifyPhoneNumber: String? = null
        private set

    /** 验证码请求成功 */
    var identifySuccess: Boolean = false
        private set

    var identifyListener: IdentifyCodeListener? = null

    fun requestVerification() {
        // Nothing is sent until setPhoneNumberForIdentify has accepted a number.
        identifyPhoneNumber?.let {
            OKAccountDataInterface.sendVerifyCode(it,
                {
                    identifySuccess = true
                    identifyListener?.onIdentifyResponse()
                },
                { msg, code ->
                    identifySuccess = false
                    identifyListener?.onIdentifyFailed(msg, code)
                },
                1, HttpCancelHandle())
        }
    }

    fun requestRegister() {
        // If either value is null or empty, no request is sent and the listener is never called.
        if (!registerPhoneNumber.isNullOrEmpty() && !registerIdentifyCode.isNullOrEmpty()) {
            OKAccountDataInterface.phoneRegisterOrLogin(registerPhoneNumber!!, registerIdentifyCode!!,
                onAlreadyRegistered = {
                    identifyListener?.onRegisterResponse(true)
                },
                onNotRegistered = {
                    registerSign = it
                    identifyListener?.onRegisterResponse(false)
                },
                failed = { msg, code ->
                    identifyListener?.onRegisterFailed(msg, code)
                }
            )
        }
    }

    /**
     * 设置请求验证码用的手机号，通过获取用户输入的手机号查看手机号合法性
     */
    fun setPhoneNumberForIdentify(phoneNumber: String): Boolean {
        return if (isMobileLegal(phoneNumber)) {
            identifyPhoneNumber = phoneNumber
            // A new number makes any earlier code request stale, so the flag stays false until the
            // next success.
            identifySuccess = false
            true
        } else {
            false
        }
    }

    /**
     * 设置注册或登录用的手机号，通过获取用户输入的手机号查看手机号合法性
     */
    fun setPhoneNumberForRegister(phoneNumber: String): Boolean {
        return if (isMobileLegal(phoneNumber)) {
            registerPhoneNumber = phoneNumber
            true
        } else {
            false
        }
    }

    fun isMobileLegal(mobiles: String): Boolean {
        if (TextUtils.isEmpty(mobiles)) {
            return false
        }
        // matches needs the whole trimmed string to be 1 followed by ten digits, so 12345678901
        // passes and 2345678901 fails. The setters still store the untrimmed input.
        return mobiles.trim().matches(Regex("(^1)\\d{10}"))
    }

    /**
     * 请求验证码的回调
     */
    interface IdentifyCodeListener {
        fun onIdentifyResponse()
        fun onIdentifyFailed(failMessage: String?, failCode: Int?)
        fun onRegisterResponse(registered: Boolean)
        fun onRegisterFailed(failMessage: String?, failCode: Int?)
    }

}
