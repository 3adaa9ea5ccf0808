package com.lorvavik.jx.module.account.data.bean

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

/**
 * SMS-code login or sign-up: a registered number (registered 1) comes with the session; a new
 * one (registered 0) with the sign that registration goes on with.
 */
class PhoneLoginResp : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        /**
         * 1 means registered and 0 means a new number. The value is null when the answer carries
         * none.
         */
        var registered: Int? = null
        var token: String? = null
        var uid: String? = null
        /**
         * emuid and emupwd log in to the chat account, as in TokenUidResp.
         */
        var emuid: String? = null
        var emupwd: String? = null
        var sign: String? = null
    }
}
