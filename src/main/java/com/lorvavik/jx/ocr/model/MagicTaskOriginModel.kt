/*
 * Runs task-list requests for a screen and publishes the results through LiveData. First-page and
 * next-page loads use the same fetch and differ only in which success or error LiveData they fill.
 * isLoading is raised before each request and lowered on either callback or on cancel. One
 * HttpCancelHandle is shared by all requests, so cancelLoading, which onCleared also calls, stops
 * whatever request is in flight.
 */
package com.lorvavik.jx.ocr.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.core.HttpCancelHandle

class MagicTaskOriginModel : ViewModel() {

    val firstPageData = MutableLiveData<MagicTaskOiriginListResp.Data>()
    val firstPageError = MutableLiveData<OkayHttpMeta>()

    val nextPageData = MutableLiveData<MagicTaskOiriginListResp.Data>()
    val nextPageError = MutableLiveData<OkayHttpMeta>()

    var isLoading: Boolean = false
        private set

    private val cancelHandle = HttpCancelHandle()

    fun loadFirstPage(
        pointTime: Long
    ) {
        isLoading = true
        MagicTaskOriginHttp.fetchMagicTaskOriginList(
            pointTime,
            cancelHandle,
            {
                isLoading = false
                firstPageData.value = it
            },
            { emsg, ecode ->
                isLoading = false
                // The failure text and code are wrapped in a new OkayHttpMeta so that observers
                // get both in one value. Because this assigns value directly, the callback must
                // run on the main thread.
                firstPageError.value = OkayHttpMeta().let {
                    it.emsg = emsg
                    it.ecode = ecode
                    return@let it
                }
            })
    }

    fun loadNextPage(pointTime: Long) {
        isLoading = true
        MagicTaskOriginHttp.fetchMagicTaskOriginList(
            pointTime,
            cancelHandle,
            {
                isLoading = false
                nextPageData.value = it
            },
            { emsg, ecode ->
                isLoading = false
                nextPageError.value = OkayHttpMeta().let {
                    it.emsg = emsg
                    it.ecode = ecode
                    return@let it
                }
            })
    }

    override fun onCleared() {
        cancelLoading()
    }

    fun cancelLoading() {
        cancelHandle.cancel()
        isLoading = false
    }
}
