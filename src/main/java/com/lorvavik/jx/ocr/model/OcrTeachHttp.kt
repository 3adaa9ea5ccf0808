/*
 * Wraps three POST requests: the teacher-instruction history, the detail of one instruction, and
 * the per-photo analysis results. Each method builds its URL the same way and fills the request
 * body through the delegate's parameter lambda. It also passes the caller's HttpCancel through, so
 * the caller can abort the request. On success only the response's data field is handed on; on
 * failure the message and code go to failed unchanged.
 */
package com.lorvavik.jx.ocr.model

import com.lorvavik.jx.ocr.model.bean.OcrTeachAnalyseResultResp
import com.lorvavik.jx.ocr.model.bean.OcrTeachDetailResp
import com.lorvavik.jx.ocr.model.bean.OcrTeachRecordResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.ocrUrls
import com.lorvavik.phone.ocr.api.internal.isMock

/**
 * Posts teacher-instruction requests; each call picks the mock endpoint when isMock() is set,
 * otherwise baseHost plus the delegate path.
 */
object OcrTeachHttp {
    fun fetchList(
        pageNo: Int,
        cancelHandle: HttpCancel,
        success: (OcrTeachRecordResp.Data) -> Unit,
        failed: (emsg: String?, ecode: Int?) -> Unit
    ) {
        // Both URLs are built first and isMock then picks one, so baseHost and ocrUrls are still
        // read in mock mode.
        val url = baseHost + ocrUrls.jkRecordUrl
        val mockUrl = "http://mock-server.example/mockjsdata/427/sapi/content/teacher_instruct/history_list"
        val targetUrl = if (isMock) mockUrl else url
        httpDelegate.post(
            OcrTeachRecordResp::class.java,
            targetUrl,
            {
                // This body carries only pageNo; no page size is put here.
                it.put("pageNo", pageNo)
            },
            cancelHandle,
            {
                // Unwraps the parsed response to its data field before calling success.
                success(it.data)
            },
            { emsg, ecode ->
                failed(emsg, ecode)
                // After failed runs, this lambda returns true to httpDelegate.post.
                true
            }
        )
    }

    fun fetchDetail(
        instructId: Long,
        cancelHandle: HttpCancel,
        success: (OcrTeachDetailResp.Data) -> Unit,
        failed: (emsg: String?, ecode: Int?) -> Unit
    ) {
        val url = baseHost + ocrUrls.jkDetailUrl
        val mockUrl = "http://mock-server.example/mockjsdata/427/sapi/content/teacher_instruct/detail"
        val targetUrl = if (isMock) mockUrl else url
        httpDelegate.post(
            OcrTeachDetailResp::class.java,
            targetUrl,
            {
                it.put("instructId", instructId)
            },
            cancelHandle,
            {
                success(it.data)
            },
            { emsg, ecode ->
                failed(emsg, ecode)
                true
            }
        )
    }

    /**
     * pageNo, instructId and photoId all go into the one request body, so each call needs both
     * ids.
     */
    fun fetchAnalyseResult(
        instructId: Long,
        photoId: Long,
        pageNo: Int,
        cancelHandle: HttpCancel,
        success: (OcrTeachAnalyseResultResp.Data) -> Unit,
        failed: (emsg: String?, ecode: Int?) -> Unit
    ) {
        val url = baseHost + ocrUrls.jkAnalysisResultUrl
        val mockUrl = "http://mock-server.example/mockjsdata/427/sapi/content/teacher_instruct/photo"
        val targetUrl = if (isMock) mockUrl else url
        httpDelegate.post(
            OcrTeachAnalyseResultResp::class.java,
            targetUrl,
            {
                it.put("pageNo", pageNo)
                it.put("instructId", instructId)
                it.put("photoId", photoId)
            },
            cancelHandle,
            {
                success(it.data)
            },
            { emsg, ecode ->
                failed(emsg, ecode)
                true
            }
        )
    }
}
