/*
 * Resets a student's password in two steps. It first fetches an encryption key from the account
 * data layer, then posts the key-encrypted password with the user's ids and tokens to the
 * change_student_password endpoint. Key-fetch failures reach the same failed callback unchanged.
 */
package com.lorvavik.jx.module.student.modify.vm

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.account.data.util.DesUtil
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.login.bean.ResetPasswordCheckPhoneResp

object ResetPwdModel {

    fun resetPassword(phone: String?, pwd: String, token: String?, success: () -> Unit, failed: (String?, Int?) -> Unit) {
        OKAccountDataInterface.getEncryptKey(success = { key ->
            if (key.isNullOrBlank()) failed(null, null) else {
                OkayHttpPost().apply {
                    val url = OkayUrls.baseHost + "sapi/passport/user/change_student_password"
                    OkayHttpPostEntity(url, ResetPasswordCheckPhoneResp::class.java)
                        .params {
                            // The user's uid fills both uid and studentId, and "token" carries
                            // OKUser.token while the caller's token goes out as traceno. The
                            // password is DES-encrypted with the fetched key.
                            it.put("uid", OKUser.uid).put("studentId", OKUser.uid).put("token",
                                OKUser.token).put("phone", phone).put("pwd",
                                DesUtil.encrypt(pwd, key)).put("traceno", token)
                        }
                        .onSuccess {
                            // The parsed ResetPasswordCheckPhoneResp is ignored, and success takes
                            // no arguments.
                            success()
                        }
                        .onFailed { message, code ->
                            failed(message, code)
                        }
                        .request()
                }
            }
        }, failed = failed)

    }
}
