/*
 * Sends two form posts to the platform host: one gets a subject list for an uploaded picture, the
 * other submits a task for an image under a chosen subject. Each call builds a new OkayHttpPost
 * and adds the current user's token and uid. Results come back only through the callbacks, and the
 * presenter keeps no state between calls.
 */
package com.lorvavik.jx.ocr.manger

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls

class GetSubjectListPresenter {

    fun getSubjectList(picUrl: String,
                       success: (SubjectInfo.Data) -> Unit,
                       failed: (errorMsg: String, errorCode: Int?) -> Unit) {
        // The path has no leading slash, so baseHost must end with one.
        val url = OkayUrls.baseHost + "sapi/platform/app_config/subject_list"

        // The scene_type is always "1"; the response is parsed into SubjectInfo.
        OkayHttpPost().doPost(OkayHttpPostEntity(url, SubjectInfo::class.java)
                .params { p ->
                    p.put("pic_url", picUrl)
                            .put("scene_type", "1")
                            .put("token", OKUser.token)
                            .put("uid", OKUser.uid)
                }
                .onSuccess {
                    // Only the data payload is passed on; the rest of the response is dropped.
                    success(it.data)
                }
                .onFailed { msg, code ->
                    failed(msg, code)
                })
    }


    /**
     * submit task
     */
    fun submitTask(imageUrl: String, subjectId: String, subjectName: String,
                   success: (TaskSubmitInfo.Data) -> Unit,
                   failed: (String, Int?) -> Unit) {
        val url = OkayUrls.baseHost + "sapi/content/magic/task_submit"
        // OKUser.token and uid are read when the call is made, so they must be set first.
        OkayHttpPost().doPost(OkayHttpPostEntity(url, TaskSubmitInfo::class.java)
                .params { p ->
                    p.put("token", OKUser.token)
                            .put("uid", OKUser.uid)
                            .put("image_url", imageUrl)
                            .put("subject_id", subjectId)
                            .put("subject_name", subjectName)
                }
                .onSuccess { success(it.data) }
                .onFailed { msg, code ->
                    failed(msg, code)
                }
        )
    }
}
