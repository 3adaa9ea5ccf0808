/*
 * Loads one task's detail from LearningSituationModel.fetchDetail into data, and turns a failure's
 * message and code into an OkayHttpMeta posted on error. The shared cancel handle is cancelled by
 * cancelLoading, which onCleared calls, so a request still running when the ViewModel ends is
 * stopped.
 */
package com.lorvavik.jx.module.student.obser.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp
import com.lorvavik.jx.module.student.obser.model.LearningSituationModel

class MagicDetailViewModel : ViewModel() {

    val data = MutableLiveData<LearningSituationDetailResp.Data>()
    val error = MutableLiveData<OkayHttpMeta>()

    private val cancelHandle = HttpCancelHandle()

    /**
     * Repeated calls are not deduplicated: each starts its own fetch, and whichever result arrives
     * last is the one left on data.
     */
    fun loadData(taskId: Long) {
        LearningSituationModel.fetchDetail(
            taskId = taskId,
            cancelHandle = cancelHandle,
            success = {
                this@MagicDetailViewModel.data.value = it
            },
            failed = { msg, code ->
                this@MagicDetailViewModel.error.value = OkayHttpMeta().apply {
                    this.emsg = msg
                    this.ecode = code
                }
            }
        )
    }

    override fun onCleared() {
        cancelLoading()
    }

    fun cancelLoading() {
        cancelHandle.cancel()
    }

}
