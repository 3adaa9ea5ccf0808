package com.lorvavik.jx.module.account.data.bean

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

/** A login: the session token and uid (kept by UserInfoStorage), and the IM account. */
class TokenUidResp : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        var token: String? = null
        var uid: String? = null
        /**
         * emuid and emupwd are the chat account's login, kept apart from the session token.
         */
        var emuid: String? = null
        var emupwd: String? = null
    }
}
