/*
 * Response bean whose Data class declares no fields.
 */
package com.lorvavik.jx.module.account.data.bean

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse

class VerifyCodeResp : OkayHttpBaseResponse() {
    var data: Data? = null

    class Data
}
