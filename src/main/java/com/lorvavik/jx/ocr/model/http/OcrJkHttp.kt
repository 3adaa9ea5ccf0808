/*
 * Fetches a paged record list, one record's detail by instructId, and an analysis result by
 * instructId and photoId, each as a POST through httpDelegate. Every method takes the same path:
 * the URL is baseHost plus an ocrUrls path, replaced by a fixed mock URL when isMock is set. The
 * params block fills in the request fields, then the response's data is forwarded unchanged to
 * success, or the error text and code to failed. The caller's HttpCancel is handed to each
 * request.
 */
package com.lorvavik.jx.ocr.model.http

import com.lorvavik.jx.ocr.model.bean.JkDetailData
import com.lorvavik.jx.ocr.model.bean.OcrJkAnalyseResultResp
import com.lorvavik.jx.ocr.model.bean.OcrJkDetailResp
import com.lorvavik.jx.ocr.model.bean.OcrJkRecordResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.isMock
import com.lorvavik.phone.ocr.api.internal.ocrUrls

object OcrJkHttp {

    fun fetchList(
            pageNo: Int,
            cancelHandle: HttpCancel,
            success: (OcrJkRecordResp.Data) -> Unit,
            failed: (String?, Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.jkRecordUrl
        if (isMock) {
            url = "http://mock-server.example/mockjsdata/427/sapi/content/teacher_instruct/history_list"
        }
        // pageNo is sent exactly as given, with no range check here.
        httpDelegate.post(OcrJkRecordResp::class.java, url, params = {
            it.put("pageNo", pageNo)
        }, cancelHandle = cancelHandle, success = {
            success(it.data)
        }) { error, code ->
            failed(error, code)
            true
        }
    }

    fun fetchDetail(
            instructId: Long,
            cancelHandle: HttpCancel,
            success: (JkDetailData?) -> Unit,
            failed: (String?, Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.jkDetailUrl
        if (isMock) {
            url = "http://mock-server.example/mockjsdata/427/sapi/content/teacher_instruct/detail"
        }
        // success takes JkDetailData?, so callers must handle a response whose data is missing.
        httpDelegate.post(OcrJkDetailResp::class.java, url, params = {
            it.put("instructId", instructId)
        }, cancelHandle = cancelHandle, success = {
            success(it.data)
        }) { error, code ->
            failed(error, code)
            true
        }
    }

    fun fetchAnalyseResult(
            instructId: Long?,
            photoId: Long?,
            cancelHandle: HttpCancel,
            success: (OcrJkAnalyseResultResp.Data) -> Unit,
            failed: (String?, Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.jkAnalysisResultUrl
        if (isMock) {
            url = "http://mock-server.example/mockjsdata/427/sapi/content/teacher_instruct/photo"
        }
        // Page number and size are fixed at 1 and 100, so one call returns at most the first 100
        // entries; the nullable ids are put into params as they are.
        httpDelegate.post(OcrJkAnalyseResultResp::class.java, url, params = {
            it.put("pageNo", 1)
            it.put("pageSize", 100)
            it.put("instructId", instructId)
            it.put("photoId", photoId)
        }, cancelHandle = cancelHandle, success = {
            success(it.data)
        }) { error, code ->
            failed(error, code)
            true
        }
    }
}
