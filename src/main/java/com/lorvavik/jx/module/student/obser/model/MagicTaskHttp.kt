/*
 * Wraps two POST endpoints for magic task history: a paged record list and one record's detail.
 * Each call builds its URL from OkayUrls.baseHost, adds the current OKUser token and uid, and
 * hands the parsed response's data to the caller's lambda. The list call takes a cancel handle and
 * separate success and failed callbacks. The detail call reports through one block: status 0 with
 * "success" on success, or the failure code (-1 when that code is null) with the message and null
 * data.
 */
package com.lorvavik.jx.module.student.obser.model

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.obser.bean.MagicTaskRecordDetailResp
import com.lorvavik.jx.module.student.obser.bean.MagicTaskRecordListResp

/**
 * 魔法任务记录接口
 */
object MagicTaskHttp {

    const val ismock = false

    /**
     * 获取魔法任务记录列表
     * @param pageNo 页码
     * @param cancelHandle 取消处理器
     * @param success 成功回调
     * @param failed 失败回调
     */
    fun fetchMagicRecordList(
        pageNo: Int,
        cancelHandle: HttpCancelHandle,
        success: (list: MagicTaskRecordListResp.Data) -> Unit,
        failed: (emsg: String, ecode: Int?) -> Unit
    ) {
        val url = OkayUrls.baseHost + "sapi/content/magic/historyList"

        OkayHttpPost()
            .entity(url = url, type = MagicTaskRecordListResp::class.java)
            .params {
                // The page number goes to the server exactly as the caller gives it.
                // MagicTaskRecordModel forwards its own pageNo argument here unchanged.
                it.put("pageNo", pageNo)
                // Token and uid are read from OKUser at the moment of the call, so each request
                // carries whoever is logged in then.
                it.put("token", OKUser.token).put("uid", OKUser.uid)
            }.onSuccess {
                // 任务详情列表
                success.invoke(it.data)

            }
            .onFailed { emsg, ecode ->
                failed.invoke(emsg, ecode)
            }
            .gzip(false)
            .cancelHandle(cancelHandle)
            .request()
    }

    /**
     * 获取魔法任务详情
     * @param taskId 任务id
     * @param block 回调
     */
    fun fetchMagicRecordDetail(
        taskId: Long?,
        block: (
            status: Int /*响应状态码：0-响应成功，其它-某个响应错误，具体详见'errCode'*/,
            message: String?,
            data: MagicTaskRecordDetailResp.Data?
        ) -> Unit
    ) {
        val url = OkayUrls.baseHost + "sapi/content/magic/historyDetail"
        // No cancel handle or gzip setting is attached here, unlike the list request, so callers
        // get no handle for this request.
        OkayHttpPost()
            .entity(url = url, type = MagicTaskRecordDetailResp::class.java)
            .params {
                it.put("taskId", taskId)
                it.put("token", OKUser.token).put("uid", OKUser.uid)
            }.onSuccess {
                // 任务详情
                block.invoke(0, "success", it.data)

            }
            .onFailed { message, code ->
                block.invoke(code ?: -1, message, null)
            }.request()
    }

}
