/*
 * Response bean whose only payload is the nullable data object holding a traceno.
 */
package com.lorvavik.jx.module.account.data.bean

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

class VerifyCodeForLoggedForgetPwdResp : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        /** handed to the password reset */
        var traceno: String? = null
    }
}
