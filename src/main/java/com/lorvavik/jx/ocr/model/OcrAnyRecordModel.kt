/*
 * ViewModel that loads pages of records through OcrOtherHttp.fetchList. First-page and next-page
 * results go to separate LiveData, and failures are wrapped in OcrOkayHttpMeta carrying the
 * message and code. isLoading is set before each request and cleared in either callback or on
 * cancel. The ViewModel cancels its shared handle when it is cleared.
 */
package com.lorvavik.jx.ocr.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecrdResp
import com.lorvavik.jx.ocr.model.bean.OcrOkayHttpMeta
import com.lorvavik.phone.bridge.http.HttpCancel

class OcrAnyRecordModel:ViewModel() {

    val firstPageData = MutableLiveData<OcrAnyRecrdResp.Data>()
    val firstPageError = MutableLiveData<OcrOkayHttpMeta>()
    val nextPageData = MutableLiveData<OcrAnyRecrdResp.Data>()
    val nextPageError = MutableLiveData<OcrOkayHttpMeta>()

    /**
     * Readable by callers to avoid starting overlapping loads; only this class changes it.
     */
    var isLoading = false
        private set

    /**
     * Both loads pass this same handle, so cancelLoading covers first-page and next-page requests
     * alike.
     */
    private val cancelHandle = HttpCancel()


    fun loadFirstPage(pageNo:Int){
        isLoading = true
        OcrOtherHttp.fetchList(pageNo, cancelHandle, {
            isLoading = false
            firstPageData.value = it
        }, { emsg, ecode ->
            isLoading = false
            firstPageError.value = OcrOkayHttpMeta().apply {
                this.emsg = emsg
                this.ecode = ecode
            }
        })
    }

    fun loadNextPage(pageNo:Int){
        isLoading = true
        OcrOtherHttp.fetchList(pageNo, cancelHandle, {
            isLoading = false
            nextPageData.value = it
        }, { emsg, ecode ->
            isLoading = false
            nextPageError.value = OcrOkayHttpMeta().apply {
                this.emsg = emsg
                this.ecode = ecode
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
