/*
 * Requests the analysis detail for one task and publishes it to LearningAnalysisDetailLiveData
 * rather than returning it. The taskId field holds the id being fetched so that a repeat call for
 * the same id is skipped. It is reset to -1 when the request succeeds or fails.
 */
package com.lorvavik.jx.module.student.obser.model

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisDetailLiveData
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp

object LearningDetailModel {
    const val isMock = false
    var taskId = -1L
    fun fetchDetail(taskId: Long) {
        if (this.taskId == taskId) {
            return
        }
        this.taskId = taskId
        OkayHttpPost<LearningSituationDetailResp>(OkayUrls.baseHost + "sapi/content/magic/analyse_detail")
            .params { p ->
                p.put("task_id", taskId)
                p.put("token", OKUser.token).put("uid", OKUser.uid)
            }
            .onSuccess {
                // The requested id is written into the response data before it is published.
                it.data.task_id = taskId
                LearningAnalysisDetailLiveData.setData(it.data)
                this.taskId = -1
            }
            .onFailed { _, _ ->
                this.taskId = -1
            }
            .gzip(false)
            .request()


    }
}
