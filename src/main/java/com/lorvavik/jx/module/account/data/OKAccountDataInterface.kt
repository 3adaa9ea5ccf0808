/*
 * Wraps the account server's endpoints as callback-based calls: each method builds an OkayHttpPost
 * for an AccountUrls path, fills params (usually the current OKUser uid and token), and sends the
 * result to a success or failed callback. Password-based calls first fetch a key through
 * getEncryptKey and DES-encrypt the password with it before the second request is sent. Calls that
 * return a TokenUidResp check it with UserInfoStorage.valid and persist it with
 * UserInfoStorage.save, and that stored record is what isLogin tests. The stored state is global,
 * so logout and the login methods replace what every later call sends as uid and token.
 */
package com.lorvavik.jx.module.account.data

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.bean.EncryptKeyResp
import com.lorvavik.jx.module.account.data.bean.PhoneBindResp
import com.lorvavik.jx.module.account.data.bean.PhoneLoginResp
import com.lorvavik.jx.module.account.data.bean.SendCodeForLoggedForgetPwdResp
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.bean.UserInfoResp
import com.lorvavik.jx.module.account.data.bean.VerifyCodeForLoggedForgetPwdResp
import com.lorvavik.jx.module.account.data.bean.VerifyCodeForLoginResp
import com.lorvavik.jx.module.account.data.bean.VerifyCodeResp
import com.lorvavik.jx.module.account.data.constant.AccountUrls
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.account.data.util.DesUtil
import org.json.JSONObject

object OKAccountDataInterface {

    /**
     * Only stores the supplier in AccountUrls.hostOffer; it is not called here, so the string is
     * produced whenever AccountUrls reads it.
     */
    fun offerHost(offer: () -> String) {
        AccountUrls.hostOffer = offer
    }

    /**
     * Login state is just whether a saved user record exists; no server check is made.
     */
    fun isLogin(): Boolean = UserInfoStorage.get() != null

    /**
     * 密码登录
     * @param account String an OK account.
     * @param pwd String the plain text password.
     */
    fun passwordLogin(
        account: String,
        pwd: String,
        success: () -> Unit,
        failed: (msg: String?, code: Int?) -> Unit
    ) {
        // Two chained requests: the key request runs first, and the login request is only built
        // inside its success callback, so the password is never sent before a key is known.
        getEncryptKey({ key ->
            val encryptPwd: String =
                when {
                    // A null or empty key ends the flow with failed(null, null); the labelled
                    // return leaves only the lambda, so no login request is sent.
                    key.isNullOrEmpty() -> {
                        failed(null, null)
                        return@getEncryptKey
                    }
                    else -> DesUtil.encrypt(pwd, key)
                }
            // login_mode 1 selects account-and-password login; phoneLogin sends the same endpoint
            // with mode 2 and different params.
            OkayHttpPost().url<TokenUidResp>(AccountUrls.login)
                .params {
                    put("login_mode", 1)
                    put("params", JSONObject().put("account", account).put("pwd", encryptPwd))
                }
                .onSuccess {
                    when {
                        // A response the storage rejects reports failed(null, null) even though
                        // the HTTP call succeeded; a valid response that cannot be written reports
                        // the fixed storage message instead.
                        UserInfoStorage.valid(it) -> {
                            if (UserInfoStorage.save(it)) success() else failed("存储空间不足", null)
                        }
                        else -> failed(null, null)
                    }
                }
                .onFailed(failed)
                .request()
        }, failed)
    }


    /**
     * 验证码登录
     */
    fun phoneLogin(
        phone: String,
        code: String,
        success: () -> Unit,
        failed: (msg: String?, code: Int?) -> Unit
    ) {
        // Single request, no key step: phone and code go unencrypted inside the nested params
        // object.
        OkayHttpPost().url<TokenUidResp>(AccountUrls.login)
            .params {
                put("login_mode", 2)
                put("params", JSONObject().put("phone", phone).put("code", code))
            }
            .onSuccess {
                when {
                    UserInfoStorage.valid(it) -> {
                        if (UserInfoStorage.save(it)) success() else failed("存储空间不足", null)
                    }
                    else -> failed(null, null)
                }
            }
            .onFailed(failed)
            .request()
    }

    /**
     * The stored user record is deleted first and unconditionally, so the app is logged out
     * locally even when no server call is made or it fails.
     */
    fun logout(byUser: Boolean) {
        // Token and uid are read into locals before the delete, so the request below carries the
        // values held at logout time.
        val token = OKUser.token
        val uid = OKUser.uid
        UserInfoStorage.delete()
        // The server is told only for a user-initiated logout with both values present; no success
        // or failure callbacks are attached.
        if (byUser && token != null && uid != null) {
            // Credentials go both in headers (token, u) and in params (token, uid).
            OkayHttpPost().url<OkayHttpBaseResponse>(AccountUrls.logout)
                .header {
                    put("token", token)
                    put("u", uid)
                }
                .params {
                    put("token", token)
                    put("uid", uid)
                }
                .ignoreGlobalAbnormalCodeListener(true)
                .request()
        }
    }

    /**
     * Silently does nothing when logged out, and onSuccess is not called in that case.
     */
    fun refreshToken(onSuccess: (() -> Unit)? = null) {
        if (!isLogin()) return
        OkayHttpPost().url<TokenUidResp>(AccountUrls.refreshToken)
            .params {
                put("token", OKUser.token)
                put("uid", OKUser.uid)
            }
            .onSuccess {
                // An invalid response is not saved, yet onSuccess below still runs, so callers
                // cannot tell a refreshed token from an unchanged one; the save result is also
                // ignored.
                if (UserInfoStorage.valid(it)) {
                    UserInfoStorage.save(it)
                }
                onSuccess?.invoke()
            }
            .onFailed { _, _ -> /* do nothing */ }
            .request()
    }

    /**
     * Convenience overload that delegates with no cancel handle.
     */
    fun getEncryptKey(
        success: (key: String?) -> Unit,
        failed: (msg: String?, code: Int?) -> Unit
    ) {
        getEncryptKey(null, success, failed)
    }

    fun getEncryptKey(
        cancelHandle: HttpCancelHandle? = null,
        success: (key: String?) -> Unit,
        failed: (msg: String?, code: Int?) -> Unit
    ) {
        OkayHttpPost().url<EncryptKeyResp>(AccountUrls.getEncryptKey)
            .onSuccess {
                // The key may be null when the response has no data; every caller here checks it
                // before encrypting.
                success(it.data?.key)
            }
            .onFailed(failed)
            .cancelHandle(cancelHandle)
            .request()
    }

    fun getUserInfo(
        success: (UserInfoResp.Data) -> Unit,
        failed: (msg: String?, code: Int?) -> Unit, cancelHandle: HttpCancelHandle
    ) {
        // Missing data in an otherwise successful response is turned into failed(null, null), so
        // success always receives a non-null Data.
        OkayHttpPost()
            .url<UserInfoResp>(AccountUrls.getUserInfo)
            .params {
                put("token", OKUser.token)
                put("uid", OKUser.uid)
            }
            .onSuccess {
                it.data?.let {
                    success(it)
                } ?: kotlin.run {
                    failed(null, null)
                }
            }
            .onFailed(failed)
            .cancelHandle(cancelHandle)
            .request(false)
    }

    /**
     * Unlike getUserInfo, success is passed data as is, possibly null; scene_type is forwarded
     * without checks.
     */
    fun sendVerifyCode(
        phoneNumber: String,
        success: (VerifyCodeResp.Data?) -> Unit,
        failed: (msg: String?, code: Int?) -> Unit,
        scene_type: Int,
        cancelHandle: HttpCancelHandle?
    ) {
        OkayHttpPost().url<VerifyCodeResp>(AccountUrls.sendVerifyCode).params {
            put("phone", phoneNumber)
            put("scene_type", scene_type)
        }.onSuccess {
            success(it.data)
        }.onFailed(failed)
            .cancelHandle(cancelHandle)
            .request()
    }


    fun phoneRegisterOrLogin(
        phoneNumber: String, code: String,
        onAlreadyRegistered: () -> Unit,
        onNotRegistered: (sign: String?) -> Unit, failed: (msg: String?, code: Int?) -> Unit
    ) {
        // The registered flag picks the outcome: 1 logs in, 0 asks the caller to register with the
        // returned sign, anything else (including null) fails.
        OkayHttpPost().url<PhoneLoginResp>(AccountUrls.phoneRegisterOrLogin)
            .params {
                put("phone", phoneNumber).put("code", code)
            }
            .onSuccess { data ->
                when (data.data?.registered) {
                    1 -> {
                        // Copies token, uid, emuid and emupwd into a TokenUidResp so the same
                        // valid/save path used by the other login methods applies.
                        val userInfo = data.data?.run {
                            TokenUidResp().apply {
                                this.data = TokenUidResp.Data().apply {
                                    this.token = this@run.token
                                    this.uid = this@run.uid
                                    this.emuid = this@run.emuid
                                    this.emupwd = this@run.emupwd
                                }
                            }
                        }
                        when {
                            userInfo == null || !UserInfoStorage.valid(userInfo) -> {
                                failed(null, null)
                            }
                            else -> {
                                // onAlreadyRegistered runs only after the credentials are stored;
                                // a failed save reports the storage message.
                                if (UserInfoStorage.save(userInfo)) onAlreadyRegistered() else failed("存储空间不足", null)
                            }
                        }
                    }
                    0 -> {
                        // A null or blank sign both fail, so onNotRegistered always gets a
                        // non-blank string even though its type allows null.
                        data.data?.sign?.let {
                            if (it.isBlank()) {
                                failed(null, null)
                            } else {
                                onNotRegistered(it)
                            }
                        } ?: kotlin.run {
                            failed(null, null)
                        }
                    }
                    else -> failed(null, null)
                }
            }
            .onFailed(failed)
            .request()
    }

    fun sendVerifyCodeForLogin(
        scene_type: Int, phoneNumber: String,
        success: (VerifyCodeForLoginResp.Data?) -> Unit,
        failed: (msg: String?, code: Int?) -> Unit, cancelHandle: HttpCancelHandle?
    ) {
        // Sends the current uid and token along with the phone, so it is meant for an already
        // logged-in user; the values are put as read, even if null.
        OkayHttpPost().url<VerifyCodeForLoginResp>(AccountUrls.sendVerifyCodeForLogin)
            .params {
                put("uid", OKUser.uid)
                put("token", OKUser.token)
                put("phone", phoneNumber)
                put("scene_type", scene_type)
            }
            .onSuccess {
                success(it.data)
            }
            .onFailed(failed)
            .cancelHandle(cancelHandle)
            .request()
    }

    fun phoneBind(
        phoneNumber: String, code: String, traceno: String?,
        success: (String?) -> Unit, failed: (msg: String?, code: Int?) -> Unit, cancelHandle: HttpCancelHandle?
    ) {
        // traceno may be null and is sent as is; success gets the traceno from the response, or
        // null when it has no data.
        OkayHttpPost().url<PhoneBindResp>(AccountUrls.phoneBind)
            .params {
                put("uid", OKUser.uid)
                put("token", OKUser.token)
                put("phone", phoneNumber)
                put("traceno", traceno)
                put("code", code)
            }
            .onSuccess {
                success(it.data?.traceno)
            }
            .onFailed(failed)
            .cancelHandle(cancelHandle)
            .request()
    }

    fun register(info: RegisterInfoBean, success: () -> Unit, failed: (msg: String?, code: Int?) -> Unit) {
        // Every field of RegisterInfoBean is nullable and is put unchecked; sign is the value
        // handed to onNotRegistered by phoneRegisterOrLogin.
        OkayHttpPost().url<TokenUidResp>(AccountUrls.register)
            .params {
                put("gender", info.gender)
                put("grade_id", info.grade_id)
                put("name", info.name)
                put("phone", info.phone)
                put("region_code", info.region_code)
                put("sign", info.sign)
                put("stage_id", info.stage_id)
            }
            .onSuccess {
                // On success the new account's credentials are stored, which makes isLogin true
                // from then on.
                when {
                    UserInfoStorage.valid(it) -> {
                        if (UserInfoStorage.save(it)) success() else failed("存储空间不足", null)
                    }
                    else -> failed(null, null)
                }
            }
            .onFailed(failed)
            .request()
    }

    /**
     * The cancel handle is passed to both the key request and the change request, so cancelling it
     * can stop either step.
     */
    fun modifyPassword(
        cancelHandle: HttpCancelHandle?,
        oldPwd: String, newPwd: String,
        success: () -> Unit, failed: (msg: String?, code: Int?) -> Unit
    ) {
        getEncryptKey(cancelHandle, { key ->
            when {
                // Uses isNullOrBlank, so a whitespace-only key also fails here, while
                // passwordLogin and bindOkAccount only reject null or empty keys.
                key.isNullOrBlank() -> failed(null, null)
                else ->
                    OkayHttpPost().url<OkayHttpBaseResponse>(AccountUrls.modifyPwd)
                        .params {
                            // uid is sent twice, as uid and as studentId; both passwords are
                            // encrypted with the same freshly fetched key.
                            put("uid", OKUser.uid)
                                .put("studentId", OKUser.uid)
                                .put("token", OKUser.token)
                                .put("oldPwd", DesUtil.encrypt(oldPwd, key))
                                .put("pwd", DesUtil.encrypt(newPwd, key))
                        }
                        .onSuccess {
                            success()
                        }.onFailed(failed)
                        .cancelHandle(cancelHandle)
                        .request()
            }
        }, failed)
    }


    /*
     * 描述       : 已登录-忘记密码 获取验证码接口，成功时不使用响应内容。
     * 参数        : phone 登录后的手机号
     */
    fun sendCodeForLoggedForgetPwd(phone: String?, onSuccess: () -> Unit, onError: (error: String?, code: Int?) -> Unit) {
        // The response body is not read; onSuccess only reports that the call completed. No cancel
        // handle can be passed.
        OkayHttpPost().url<SendCodeForLoggedForgetPwdResp>(AccountUrls.forgetPwdForSendSmsCode)
            .params {
                // The scene value resetPwd is also sent by verifyPhoneForLoggedForgetPwd, which
                // confirms the code sent here.
                put("uid", OKUser.uid)
                    .put("studentId", OKUser.uid)
                    .put("token", OKUser.token)
                    .put("phone", phone)
                    .put("scene", "resetPwd")
            }
            .onSuccess {
                onSuccess()
            }
            .onFailed { s, i ->
                onError(s, i)
            }
            .request()
    }

    /*
     * 描述       : 已登录-密码（忘记密码）验证手机接口
     */
    fun verifyPhoneForLoggedForgetPwd(
        phone: String?,
        code: String,
        success: (traceno: String?) -> Unit,
        failed: (msg: String?, code: Int?) -> Unit
    ) {
        // Returns the traceno from the response, or null when data is missing, for use in a later
        // reset step.
        OkayHttpPost().url<VerifyCodeForLoggedForgetPwdResp>(AccountUrls.forgetPwdForPhoneIdentification)
            .params {
                put("uid", OKUser.uid)
                    .put("studentId", OKUser.uid)
                    .put("token", OKUser.token)
                    .put("phone", phone)
                    .put("code", code)
                    .put("scene", "resetPwd")
            }
            .onSuccess {
                success(it.data?.traceno)
            }
            .onFailed { s, i ->
                failed(s, i)
            }
            .request()
    }

    /**
     * Same key-then-request flow as passwordLogin: an empty or null key fails before any bind
     * request is sent.
     */
    fun bindOkAccount(
        phone: String, account: String, pwd: String,
        success: () -> Unit, failed: (msg: String?, code: Int?) -> Unit
    ) {
        getEncryptKey({ key ->
            val encryptPwd: String =
                when {
                    key.isNullOrEmpty() -> {
                        failed(null, null)
                        return@getEncryptKey
                    }
                    else -> {
                        DesUtil.encrypt(pwd, key)
                    }
                }
            OkayHttpPost().url<TokenUidResp>(AccountUrls.bindOKAccount)
                .params {
                    // The account argument is sent under the uid key alongside the encrypted
                    // password.
                    put("phone", phone).put("pwd", encryptPwd).put("uid", account)
                }
                .onSuccess {
                    when {
                        // A successful bind replaces the stored user record with the returned
                        // credentials.
                        UserInfoStorage.valid(it) -> {
                            if (UserInfoStorage.save(it)) success() else failed("存储空间不足", null)
                        }
                        else -> failed(null, null)
                    }
                }.onFailed(failed)
                .request()
        }, failed)
    }


    /**
     * Mutable holder for register; every field starts null and is sent unchanged, so the caller
     * must fill whatever the server requires.
     */
    class RegisterInfoBean {
        var gender: Int? = null
        var grade_id: Int? = null
        var name: String? = null
        var phone: String? = null
        var region_code: Int? = null
        var sign: String? = null
        var stage_id: Int? = null
    }

}
