package com.lorvavik.jx.module.account.data.bean

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

/** The key the password is DES-encrypted with (see DesUtil). */
class EncryptKeyResp : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        /**
         * DesUtil uses only its first 8 UTF-8 bytes, and a shorter key fails there.
         */
        var key: String? = null
    }
}
