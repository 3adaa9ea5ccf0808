/*
 * Fetches the detail of one task through LearningSituationModel.fetchDetail and publishes it on
 * data. On failure it wraps the message and code in an OkayHttpMeta and posts that on error. All
 * requests share one cancel handle, which onCleared triggers so that pending loads stop when the
 * ViewModel is discarded.
 */
package com.lorvavik.jx.module.student.obser.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp
import com.lorvavik.jx.module.student.obser.model.LearningSituationModel

class LearningAnalysisDetailViewModel : ViewModel() {

    val data = MutableLiveData<LearningSituationDetailResp.Data>()
    val error = MutableLiveData<OkayHttpMeta>()

    private val cancelHandle = HttpCancelHandle()

    fun loadData(taskId: Long) {
        // Both callbacks assign LiveData.value, which only works on the main thread, so
        // fetchDetail has to call back there.
        LearningSituationModel.fetchDetail(
            taskId = taskId,
            cancelHandle = cancelHandle,
            success = {
                this@LearningAnalysisDetailViewModel.data.value = it
            },
            failed = { msg, code ->
                this@LearningAnalysisDetailViewModel.error.value = OkayHttpMeta().apply {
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
