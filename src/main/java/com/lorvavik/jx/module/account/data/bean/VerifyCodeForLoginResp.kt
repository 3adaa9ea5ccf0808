package com.lorvavik.jx.module.account.data.bean

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

/**
 * Checks an SMS code and yields the traceno that binding the phone needs.
 */
class VerifyCodeForLoginResp : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        /** handed back with the code when binding the phone */
        var traceno: String? = null
    }
}
