/*
 * Fetches the organisation's stage and grade list from the platform and hands it to caller
 * callbacks. requestClassInfo posts to the grade endpoint and calls success only when the meta
 * code is 0 and the list is non-empty. Any other response, or a transport failure, goes to failed.
 * getGradeInfoByType copies a parsed response's list into a new mutable list.
 */
package com.lorvavik.jx.module.base.ui.util.classinfo

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.module.base.values.OkayUrls

/**
 *  Description : 平台获取年级班级相关工具类
 */
object PlatFormInfoUtil {

    /**
     * 返回响应中的全部年级信息（未按 type 筛选）
     */
    fun getGradeInfoByType(
        response: PlatFormGradeInfoResponse,
        type: Int
    ): MutableList<GetGradeInfoResponse.DataEntity> {
        val studyStages = ArrayList<GetGradeInfoResponse.DataEntity>()
        val list = response.data.list
        studyStages.clear()
        // The copy lets callers change the returned list without touching the response's own list.
        studyStages.addAll(list)
        return studyStages
    }

    /**
     * 调用平台获取年级信息接口
     * @param success 请求成功方法接口
     * @param failed 请求失败接口
     */
    fun requestClassInfo(
        success: (@JvmSuppressWildcards List<GetGradeInfoResponse.DataEntity>) -> Unit,
        failed: (msg: String, errorCode: Int?) -> Unit
    ) {
        // The path is appended directly, so baseHost must end with a slash.
        val url = "${OkayUrls.baseHost}sapi/platform/app_config/org_stage_grade"
        OkayHttpPostEntity(url, PlatFormGradeInfoResponse::class.java)
            .params {
                //覆写方法，用于初始化参数
            }.onSuccess { platFormGradeInfoResponse ->

                if (platFormGradeInfoResponse.meta?.ecode == 0 && platFormGradeInfoResponse.data != null && platFormGradeInfoResponse.data!!.list!!.isNotEmpty()) {
                    success(platFormGradeInfoResponse.data.list)
                } else {
                    //缺省
                    failed(
                        platFormGradeInfoResponse.meta?.emsg ?: "",
                        platFormGradeInfoResponse.meta?.ecode
                    )
                }
            }.onFailed { msg, errorCode ->
                failed(msg, errorCode)
            }.request()
    }
}
