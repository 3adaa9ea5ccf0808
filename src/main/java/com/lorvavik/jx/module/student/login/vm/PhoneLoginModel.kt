package com.lorvavik.jx.module.student.login.vm

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.constant.AccountUrls
import com.lorvavik.jx.module.student.login.bean.ResetPasswordCheckPhoneResp
import com.lorvavik.jx.module.student.login.bean.ResetPasswordVerifyCodeResp
import com.lorvavik.jx.module.student.modify.vm.ResetPwdModel

/**
 * SMS login and the logged-out password reset. Codes go out through send_sms_code with the scene
 * of the job: 2 login (refused with PHONE_NOT_BIND when no account has the number), 3 reset
 * (answers the trace number that the check and the reset carry on).
 */
object PhoneLoginModel {

    /** the passport's answer to a login code for a number that no account has */
    const val PHONE_NOT_BIND = 9040021

    /**
     * Scene 2. PHONE_NOT_BIND goes to notBindAccount instead of failed, so failed never receives
     * that code.
     */
    fun sendCode(phone: String, success: () -> Unit, failed: (String?, Int?) -> Unit, notBindAccount: () -> Unit) {
        OKAccountDataInterface.sendVerifyCode(phone, { success() }, { msg, code ->
            if (code == PHONE_NOT_BIND) notBindAccount() else failed(msg, code)
        }, 2, null)
    }

    fun login(phone: String, code: String, success: () -> Unit, failed: (String?, Int?) -> Unit) {
        // This is a pass-through: success and failure come straight from OKAccountDataInterface.
        OKAccountDataInterface.phoneLogin(phone, code, success, failed)
    }

    /**
     * Posts scene 3 directly so the reply's traceno reaches success. It is null when the reply has
     * no data.
     */
    fun sendCodeFromResetPassword(phone: String, success: (traceNo: String?) -> Unit, failed: (String?, Int?) -> Unit) {
        OkayHttpPost().url<ResetPasswordVerifyCodeResp>(AccountUrls.sendVerifyCode)
            .params {
                put("phone", phone)
                put("scene_type", 3)
            }
            .onSuccess { success(it.data?.traceno) }
            .onFailed(failed)
            .request()
    }

    /** checks the code of the number against the trace number its sending answered */
    fun verifyPhoneOnly(phone: String, code: String, traceNo: String, success: () -> Unit, failed: (String?, Int?) -> Unit) {
        // traceNo must be the one sendCodeFromResetPassword got for this same phone.
        OkayHttpPost().url<ResetPasswordCheckPhoneResp>(AccountUrls.forgetPwdForPhoneIdentification)
            .params {
                put("phone", phone)
                put("code", code)
                put("traceno", traceNo)
                // The scene here is a string, unlike the numeric scene_type used when sending.
                put("scene", "resetPwd")
            }
            .onSuccess { success() }
            .onFailed(failed)
            .request()
    }

    /** the new password of the checked number's account (the same request as the logged-in reset) */
    fun resetPassword(phone: String?, pwd: String, traceNo: String?, success: () -> Unit, fail: (String?, Int?) -> Unit) {
        // phone and traceNo are passed on unchanged, nulls included.
        ResetPwdModel.resetPassword(phone, pwd, traceNo, success, fail)
    }
}
