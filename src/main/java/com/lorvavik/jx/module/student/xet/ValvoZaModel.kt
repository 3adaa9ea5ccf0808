/*
 * Posts the current user's token and uid to the token endpoint and parses the reply as
 * ValvoZaLoginResp. Its data field goes to success, and the message and errno go to failed. The
 * caller's HttpCancelHandle can cancel the request.
 */
package com.lorvavik.jx.module.student.xet

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls

object ValvoZaModel {

    fun login(
        success: (bean: ValvoZaLoginResp.Data?) -> Unit,
        failed: (msg: String, errno: Int?) -> Unit, cancelHandle: HttpCancelHandle
    ) {
        val url = OkayUrls.baseHost + "sapi/course/course_online/valvoza_token"
        OkayHttpPostEntity(url, ValvoZaLoginResp::class.java)
            .cancelHandle(cancelHandle)
            .params {
                it.put("token", OKUser.getToken())
                    .put("uid", OKUser.getUid())
            }
            .onSuccess {
                // data may be null here, so callers must check it. ValvoZaLocal treats a null as a
                // failure.
                success(it.data)
            }
            .onFailed { msg, errno ->
                failed(msg, errno)
            }
            .request()
    }
}
