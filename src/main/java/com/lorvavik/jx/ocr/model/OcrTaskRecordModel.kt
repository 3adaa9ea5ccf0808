/*
 * Holds paged OCR task records for observers. loadFirstPage and loadNextPage each call
 * OcrTaskHttp.fetchMagicRecordList and send the result to separate LiveData pairs, so a fresh
 * first page can be told apart from an appended one. Both loads share one cancel handle and one
 * isLoading flag, and every callback clears that flag.
 */
package com.lorvavik.jx.ocr.model

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.ocr.model.bean.OcrOkayHttpMeta
import com.lorvavik.jx.ocr.model.bean.OcrTaskRecordResp
import com.lorvavik.phone.bridge.http.HttpCancel

class OcrTaskRecordModel : ViewModel() {
    var TAG = OcrTaskRecordModel::class.java.simpleName

    val firstPageData = MutableLiveData<OcrTaskRecordResp.Data>()
    val firstPageError = MutableLiveData<OcrOkayHttpMeta>()

    val nextPageData = MutableLiveData<OcrTaskRecordResp.Data>()
    val nextPageError = MutableLiveData<OcrOkayHttpMeta>()

    /**
     * Set true when either load starts, and false on success, on failure or in cancelLoading.
     * Because both loads share this flag, whichever load finishes first clears it, even if the
     * other load is still running.
     */
    var isLoading: Boolean = false
        private set

    private val cancelHandle = HttpCancel()

    fun loadFirstPage(pageNo: Int) {
        isLoading = true
        Log.d(TAG, "*****************loadFirstPage: pageNe=$pageNo ")
        OcrTaskHttp.fetchMagicRecordList(
            pageNo = pageNo,
            cancelHandle = cancelHandle,
            success = {
                isLoading = false
                firstPageData.value = it
            },
            failed = { emsg, ecode ->
                isLoading = false
                firstPageError.value = OcrOkayHttpMeta().apply {
                    this.emsg = emsg
                    this.ecode = ecode
                }
            }
        )
    }

    fun loadNextPage(pageNo: Int) {
        isLoading = true
        OcrTaskHttp.fetchMagicRecordList(
            pageNo = pageNo,
            cancelHandle = cancelHandle,
            success = {
                isLoading = false
                nextPageData.value = it
            },
            failed = { emsg, ecode ->
                isLoading = false
                nextPageError.value = OcrOkayHttpMeta().apply {
                    this.emsg = emsg
                    this.ecode = ecode
                }
            }
        )
    }

    /**
     * When the ViewModel is cleared, any request tied to the shared handle is cancelled.
     */
    override fun onCleared() {
        cancelLoading()
    }

    fun cancelLoading() {
        cancelHandle.cancel()
        isLoading = false
    }

}
