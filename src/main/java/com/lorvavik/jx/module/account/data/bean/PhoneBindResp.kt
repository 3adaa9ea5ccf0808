/*
 * Response bean: data, when present, holds a single nullable traceno string.
 */
package com.lorvavik.jx.module.account.data.bean

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

class PhoneBindResp : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data {
        var traceno: String? = null
    }
}
