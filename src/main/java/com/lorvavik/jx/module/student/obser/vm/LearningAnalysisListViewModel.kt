/*
 * Holds the paging state for the learning analysis list. Each load sets isLoading and calls
 * LearningSituationModel.fetchList with a shared cancel handle. Each callback clears isLoading and
 * posts either the items or an OkayHttpMeta error. First-page and next-page results go to separate
 * LiveData, so observers can tell an initial load from an append. Clearing the ViewModel cancels
 * pending requests through the same handle.
 */
package com.lorvavik.jx.module.student.obser.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp
import com.lorvavik.jx.module.student.obser.model.LearningSituationModel

/**
 *
 * 学习分析列表ViewModel
 *
 */
class LearningAnalysisListViewModel : ViewModel() {

    // 是否正在加载中
    var isLoading = false
        private set

    // 第一页数据
    val firstPageData = MutableLiveData<List<LearningAnalysisListResp.Item>>()

    // 第一页数据错误
    val firstPageError = MutableLiveData<OkayHttpMeta>()

    // 下一页数据
    val nextPageData = MutableLiveData<List<LearningAnalysisListResp.Item>>()

    // 下一页数据错误
    val nextPageError = MutableLiveData<OkayHttpMeta>()


    /**
     * The first page is requested with 0 as fetchList's cursor argument.
     */
    fun loadFirstPage() {
        isLoading = true
        LearningSituationModel.fetchList(0,
            cancelHandle,
            success = {
                isLoading = false
                firstPageData.value = it
            },
            failed = { emsg, ecode ->
                isLoading = false
                firstPageError.value = OkayHttpMeta().apply {
                    this.emsg = emsg
                    this.ecode = ecode
                }
            })
    }

    /**
     * Works like loadFirstPage, but passes the caller's time value instead of 0. Results go to the
     * next-page LiveData.
     */
    fun loadNextPage(time: Long) {
        isLoading = true
        LearningSituationModel.fetchList(time,
            cancelHandle,
            success = {
                isLoading = false
                nextPageData.value = it
            },
            failed = { emsg, ecode ->
                isLoading = false
                nextPageError.value = OkayHttpMeta().apply {
                    this.emsg = emsg
                    this.ecode = ecode
                }
            })
    }

    /**
     * This is initialized during construction, before any load method can be called. A single
     * handle serves every request, so one cancel() applies to first-page and next-page loads
     * alike.
     */
    private val cancelHandle = HttpCancelHandle()

    override fun onCleared() {
        cancelLoading()
    }

    fun cancelLoading() {
        cancelHandle.cancel()
        // The flag is reset here so it does not stay true after a load is cancelled.
        isLoading = false
    }
}
