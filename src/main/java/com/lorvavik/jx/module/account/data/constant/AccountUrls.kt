/*
 * Builds passport endpoint URLs by appending fixed paths to the host that hostOffer returns.
 * hostOffer is called on every property read, so a change of host applies to the next URL that is
 * built.
 */
package com.lorvavik.jx.module.account.data.constant

/**
 * hostOffer must be assigned before any URL is read, or the lateinit access throws. The paths have
 * no leading slash, so the returned host must end where a path can be joined directly, for example
 * with a trailing slash.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
object AccountUrls {

    //#region Host
    lateinit var hostOffer: () -> String
    //#endregion

    //#region LoginAndRegister
    val login: String
        get() = hostOffer() + "sapi/passport/user/login"

    val refreshToken: String
        get() = hostOffer() + "sapi/passport/user/token_refresh"

    val getEncryptKey: String
        get() = hostOffer() + "sapi/passport/user/key"

    val logout: String
        get() = hostOffer() + "sapi/passport/user/logout"
    //#endregion

    //#region PersonalCenter
    val getUserInfo: String
        get() = hostOffer() + "sapi/passport/profile/student_info"
    //#endregion

    //#region bindPhone
    val sendVerifyCode: String
        get() = hostOffer() + "sapi/passport/user/send_sms_code"

    val phoneRegisterOrLogin: String
        get() = hostOffer() + "sapi/passport/user/sms_code_register"

    val register: String
        get() = hostOffer() + "sapi/passport/user/register"

    val sendVerifyCodeForLogin: String
        get() = hostOffer() + "sapi/passport/user/send_sms_code_for_login"

    val phoneBind: String
        get() = hostOffer() + "sapi/passport/user/bind_phone"

    val modifyPwd: String
        get() = hostOffer() + "sapi/passport/user/update_password"
    //#endregion

    //#region 绑定已有的OK账号
    val forgetPwdForSendSmsCode: String
        get() = hostOffer() + "sapi/passport/user/send_student_code"

    val forgetPwdForPhoneIdentification: String
        get() = hostOffer() + "sapi/passport/user/check_student_code"

    val bindOKAccount: String
        get() = hostOffer() + "sapi/passport/user/bind_phone_login"

    //#endregion


}
