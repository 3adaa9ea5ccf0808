/*
 * Wraps two POST requests for learning analysis: one task's detail and a page of the list. Both
 * send the current user's token and uid and register the caller's cancel handle with the request.
 * Both pass the failure callback straight through, and on success they hand over only the
 * unwrapped data or list.
 */
package com.lorvavik.jx.module.student.obser.model

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp

object LearningSituationModel {
    const val ismock = false
    fun fetchDetail(taskId: Long,
                    cancelHandle: HttpCancelHandle,
                    success: (LearningSituationDetailResp.Data) -> Unit,
                    failed: (String, Int?) -> Unit) {
        // This is the same endpoint LearningDetailModel uses, but here the result goes to the
        // caller's callback, with no duplicate guard and no id written into the data.
        OkayHttpPost<LearningSituationDetailResp>(OkayUrls.baseHost + "sapi/content/magic/analyse_detail")
            .params { p ->
                p.put("task_id", taskId)
                p.put("token", OKUser.token).put("uid", OKUser.uid)
            }
            .onSuccess { resp ->
                success(resp.data)
            }
            .onFailed(failed)
            .gzip(false)
            .cancelHandle(cancelHandle)
            .request()
    }

    /**
     * offset is forwarded unchanged, and each page requests 21 items.
     */
    fun fetchList(offset: Long, cancelHandle: HttpCancelHandle, success: (List<LearningAnalysisListResp.Item>) -> Unit,
                  failed: (String, Int?) -> Unit) {
        OkayHttpPost<LearningAnalysisListResp>(OkayUrls.baseHost + "sapi/content/magic/analyse_list")
            .params { p ->
                p.put("offset", offset)
                p.put("page_size", 21)
                p.put("token", OKUser.token).put("uid", OKUser.uid)
            }
            .onSuccess { resp ->
                success(resp.data.list)
            }
            .onFailed(failed)
            .gzip(false)
            .cancelHandle(cancelHandle)
            .request()
    }
}
