/*
 * Loads pages of learning analysis items through LearningSituationModel.fetchList, using offset 0
 * for the first page and a caller-given offset for later ones. Results and failures go to separate
 * LiveData for the first and later pages. isLoading is raised before each request and cleared in
 * its callbacks.
 */
package com.lorvavik.jx.module.student.obser.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp
import com.lorvavik.jx.module.student.obser.model.LearningSituationModel

class MagicPhotoListViewModel : ViewModel() {

    var isLoading = false
        private set

    val firstPageData = MutableLiveData<List<LearningAnalysisListResp.Item>>()
    val firstPageError = MutableLiveData<OkayHttpMeta>()

    val nextPageData = MutableLiveData<List<LearningAnalysisListResp.Item>>()
    val nextPageError = MutableLiveData<OkayHttpMeta>()

    private val cancelHandle = HttpCancelHandle()

    fun loadFirstPage() {
        isLoading = true
        LearningSituationModel.fetchList(
            0L,
            cancelHandle = cancelHandle,
            success = { list ->
                isLoading = false
                firstPageData.value = list
            },
            failed = { msg, code ->
                isLoading = false
                firstPageError.value = OkayHttpMeta().apply {
                    emsg = msg
                    ecode = code
                }
            }
        )
    }

    /**
     * No position is stored here, so the caller derives the offset from items already received;
     * passing the same offset twice repeats the same request.
     */
    fun loadNextPage(offset: Long) {
        isLoading = true
        LearningSituationModel.fetchList(
            offset,
            cancelHandle = cancelHandle,
            success = { list ->
                isLoading = false
                nextPageData.value = list
            },
            failed = { msg, code ->
                isLoading = false
                nextPageError.value = OkayHttpMeta().apply {
                    emsg = msg
                    ecode = code
                }
            }
        )
    }

    override fun onCleared() {
        cancelLoading()
    }

    /**
     * isLoading keeps its current value here; only the fetch callbacks clear it.
     */
    fun cancelLoading() {
        cancelHandle.cancel()
    }

}
