/*
 * Fetches pages of a list through OcrTeachHttp.fetchList and posts each result or failure to
 * LiveData, with separate first-page and next-page pairs so observers can tell a reload from an
 * append. Both loads share one HttpCancel handle and the isLoading flag, which either callback
 * clears; cancelLoading, also run from onCleared, cancels through that handle.
 */
package com.lorvavik.jx.ocr.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.ocr.model.bean.OcrOkayHttpMeta
import com.lorvavik.jx.ocr.model.bean.OcrTeachRecordResp
import com.lorvavik.phone.bridge.http.HttpCancel

class OcrTeachRecordModel : ViewModel() {

    val firstPageData: MutableLiveData<OcrTeachRecordResp.Data> = MutableLiveData()
    val firstPageError: MutableLiveData<OcrOkayHttpMeta> = MutableLiveData()

    val nextPageData: MutableLiveData<OcrTeachRecordResp.Data> = MutableLiveData()
    val nextPageError: MutableLiveData<OcrOkayHttpMeta> = MutableLiveData()

    /**
     * Set before every request and cleared by either callback or cancelLoading; nothing here stops
     * a second load from starting while it is true.
     */
    var isLoading = false
        private set

    private val cancelHandle = HttpCancel()

    fun loadFirstPage(pageNo: Int) {
        isLoading = true

        OcrTeachHttp.fetchList(pageNo, cancelHandle, {
            isLoading = false
            firstPageData.value = it
        }, { error, code ->
            isLoading = false
            // The error text and code are wrapped in a new OcrOkayHttpMeta for observers.
            firstPageError.value = OcrOkayHttpMeta().apply {
                emsg = error
                ecode = code
            }
        })
    }

    fun loadNextPage(pageNo: Int) {
        isLoading = true

        OcrTeachHttp.fetchList(pageNo, cancelHandle, {
            isLoading = false
            nextPageData.value = it
        }, { error, code ->
            isLoading = false
            nextPageError.value = OcrOkayHttpMeta().apply {
                emsg = error
                ecode = code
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
