/*
 * Wraps two POST endpoints of the magic-task service, each sending the current user's token and
 * uid along with its own arguments. The list call reports through separate success and failure
 * callbacks and can be cancelled, while the status call folds both outcomes into one callback
 * keyed by a status code.
 */
package com.lorvavik.jx.ocr.model

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.ocr.model.bean.MagicTaskStatusResp

object MagicTaskOriginHttp {

    const val ismock = false

    fun fetchMagicTaskOriginList(
        pointTime: Long,
        cancelHandle: HttpCancelHandle,
        success: (data: MagicTaskOiriginListResp.Data) -> Unit,
        failed: (emsg: String, ecode: Int?) -> Unit
    ) {

        val apiPointer = OkayUrls.baseHost + "sapi/content/magic/tasklist"
        OkayHttpPostEntity(
            apiPointer,
            MagicTaskOiriginListResp::class.java
        ).params {
            it.put("pointTime", pointTime)
            it.put("token", OKUser.getToken())
                .put("uid", OKUser.getUid())
        }.onSuccess {
            // Only the Data part of the parsed response is handed on, and the wrapper fields are
            // dropped.
            success.invoke(it.data)
        }.onFailed { emsg, ecode ->
            failed.invoke(emsg, ecode)
        }
            .gzip(false)
            .cancelHandle(cancelHandle)
            .request()
    }

    fun fetchMagicTaskStatusById(
        taskId: Long?,
        taskName: String?,
        block: (status: Int, reason: String?, data: MagicTaskStatusResp.Data?) -> Unit
    ) {
        val apiPointer = OkayUrls.baseHost + "sapi/content/magic/taskStatus"
        // No cancel handle is attached here, so this request cannot be stopped through
        // HttpCancelHandle.
        OkayHttpPostEntity(
            apiPointer,
            MagicTaskStatusResp::class.java
        ).params {
            it.put("taskId", taskId)
            it.put("taskName", taskName)
            it.put("token", OKUser.getToken())
                .put("uid", OKUser.getUid())
        }.onSuccess {
            // Status 0 with reason "success" means success. On failure the error code is passed
            // through, or -1 when none is given, and data is null.
            block.invoke(0, "success", it.data)
        }.onFailed { emsg, ecode ->
            block.invoke(ecode?.toInt() ?: -1, emsg, null)
        }.request()
    }
}
