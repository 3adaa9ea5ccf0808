/*
 * Wraps three POST requests for the whole-web search feature: a paged record list, the detail of
 * one search, and the analysis result for one photo. Each method builds its address from baseHost
 * plus a path in ocrUrls, fills the request body in the builder lambda and passes the response's
 * data field to success. On failure it forwards the message and code to failed.
 */
package com.lorvavik.jx.ocr.model

import com.lorvavik.jx.ocr.model.bean.OcrAnyAnalyseResultResp
import com.lorvavik.jx.ocr.model.bean.OcrAnyDetailPictureResp
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecrdResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.ocrUrls
import com.lorvavik.phone.ocr.api.internal.isMock

object OcrOtherHttp{

    // 获取全网搜记录列表
    fun fetchList(pageNo:Int,cancelHandle: HttpCancel, success: (data: OcrAnyRecrdResp.Data?) -> Unit,failed: (msg: String?, code: Int?) -> Unit) {
        val url = baseHost + ocrUrls.anyRecordUrl
        // While isMock is true, this fixed mock address replaces baseHost plus the path, and the
        // built url goes unused.
        val urls = if (isMock) "http://mock.example/mockjsdata/427/sapi/content/instruct/historyList" else url
        httpDelegate.post(OcrAnyRecrdResp::class.java, urls, {
            it.put("pageNo", pageNo)
            // The page size is fixed at 21, so each pageNo asks for at most 21 records.
            it.put("pageSize",21)
        }, cancelHandle, {
            success.invoke(it.data)
        }) { msg, code ->
            failed.invoke(msg, code)
            // The failure lambda returns true to httpDelegate after failed has run; the same
            // pattern repeats in all three methods.
            true
        }
    }

    // 获取全网搜搜索详情
    fun fetchDetail(instructId:Long,cancelHandle: HttpCancel, success: (data: OcrAnyDetailPictureResp.Data?) -> Unit,failed: (msg: String?, code: Int?) -> Unit) {
        val url = baseHost + ocrUrls.anyDetail
        val urls = if (isMock) "http://mock.example/mockjsdata/427/sapi/content/instruct/detail" else url
        httpDelegate.post(OcrAnyDetailPictureResp::class.java, urls, {
            it.put("instructId", instructId)
        }, cancelHandle, {
            success.invoke(it.data)
        }) { msg, code ->
            failed.invoke(msg, code)
            true
        }
    }

    // 获取全网搜图片解析结果
    fun fetchAnalyseResult(photoId:Long,cancelHandle: HttpCancel, success: (data: OcrAnyAnalyseResultResp.Data) -> Unit,failed: (msg: String?, code: Int?) -> Unit) {
        val url = baseHost + ocrUrls.anyaAnalyseResult
        val urls = if (isMock) "http://mock.example/mockjsdata/427/sapi/content/instruct/photo" else url
        httpDelegate.post(OcrAnyAnalyseResultResp::class.java, urls, {
            it.put("photoId", photoId)
        }, cancelHandle, {
            success.invoke(it.data)
        }) { msg, code ->
            failed.invoke(msg, code)
            true
        }
    }
}
