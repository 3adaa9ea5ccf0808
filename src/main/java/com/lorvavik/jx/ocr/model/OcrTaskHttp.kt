/*
 * Wraps two POST requests for task records through httpDelegate, each sent to baseHost plus an
 * ocrUrls path. fetchMagicRecordList sends pageNo, and fetchMagicRecordDetail sends taskId. On
 * success, each passes only the response's data field to the caller. On failure, each forwards the
 * error text and code and returns true to the delegate. Requests are tied to the supplied
 * HttpCancel handle.
 */
package com.lorvavik.jx.ocr.model

import com.lorvavik.jx.ocr.model.bean.OcrTaskRecordDetailResp
import com.lorvavik.jx.ocr.model.bean.OcrTaskRecordResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.ocrUrls

object OcrTaskHttp {


    const val ismock = false


    fun fetchMagicRecordList(pageNo: Int, cancelHandle: HttpCancel,
                             success: (OcrTaskRecordResp.Data) -> Unit, failed: (errInfo: String, errCode: Int?) -> Unit) {
        val url = baseHost + ocrUrls.taskRecordUrl
        httpDelegate.post(OcrTaskRecordResp::class.java, url, { params ->
            params.put("pageNo", pageNo)
        }, cancelHandle, success = { response ->
            success(response.data)
        }, failed = { errInfo, errCode ->
            failed(errInfo, errCode)
            true
        })
    }

    fun fetchMagicRecordDetail(taskId: Long?, cancelHandle: HttpCancel,
                               success: (OcrTaskRecordDetailResp.Data) -> Unit, failed: (errInfo: String, errCode: Int?) -> Unit) {
        val url = baseHost + ocrUrls.taskDetailUrl
        // taskId is nullable and is put into the params as given.
        httpDelegate.post(OcrTaskRecordDetailResp::class.java, url, { params ->
            params.put("taskId", taskId)
        }, cancelHandle, success = { response ->
            success(response.data)
        }, failed = { errInfo, errCode ->
            failed(errInfo, errCode)
            true
        })
    }

}
