/*
 * Sends POST requests through httpDelegate to three endpoints. Each URL is baseHost plus a path
 * from ocrUrls, or a fixed mock address when isMock is set. Every call takes an HttpCancel handle
 * and passes the parsed response's data to the caller's success callback. The message and code
 * from a failure go to failed unchanged. The object keeps no state between calls.
 */
package com.lorvavik.jx.ocr.model.http

import com.lorvavik.jx.ocr.model.bean.ClapDetailData
import com.lorvavik.jx.ocr.model.bean.OcrClapDetailResp
import com.lorvavik.jx.ocr.model.bean.OcrClapKListResp
import com.lorvavik.jx.ocr.model.bean.OcrClapRecordResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.isMock
import com.lorvavik.phone.ocr.api.internal.ocrUrls

object OcrClapHttp {
    /**
     * Requests one page of records with pageNo as given and a fixed pageSize of 21; only data.list
     * reaches success.
     */
    fun fetchList(pageNo: Int, cancelHandle: HttpCancel, success: (ArrayList<ClapDetailData>) -> Unit, failed: (String?, Int?) -> Unit) {
        var url = baseHost + ocrUrls.clapRecordUrl
        // With isMock set, the built URL is replaced outright, so baseHost has no effect on the
        // request.
        if (isMock) {
            url = "http://mock.example/mockjsdata/427/sapi/content/teacher_instruct/history_list"
        }
        // The failed lambda forwards msg and code and then returns true to the delegate.
        httpDelegate.post(OcrClapRecordResp::class.java, url, params = { p ->
            p.put("pageNo", pageNo)
            p.put("pageSize", 21)
        }, cancelHandle = cancelHandle, success = {
            success(it.data.list)
        }, failed = { msg, code->
            failed(msg, code)
            true
        })
    }

    /**
     * Sends an empty parameter block and passes the response's data.list of strings to success.
     */
    fun fetchKList(cancelHandle: HttpCancel, success: (ArrayList<String>) -> Unit, failed: (String?, Int?) -> Unit) {
        var url = baseHost + ocrUrls.clapKListUrl
        if (isMock) {
            url = "http://mock.example/mockjsdata/427/sapi/content/teacher_instruct/history_list"
        }
        httpDelegate.post(OcrClapKListResp::class.java, url, params = {
        }, cancelHandle = cancelHandle, success = {
            success(it.data.list)
        }, failed = { msg, code->
            failed(msg, code)
            true
        })
    }

    /**
     * photoId is sent as given, even when null.
     */
    fun fetchDetail(photoId: Long?, cancelHandle: HttpCancel, success: (ClapDetailData?) -> Unit, failed: (String?, Int?) -> Unit) {
        var url = baseHost + ocrUrls.clapDetailUrl
        if (isMock) {
            url = "http://mock.example/mockjsdata/427/sapi/content/teacher_magic/photo"
        }
        // success receives it.data unchanged, so callers must handle a null ClapDetailData.
        httpDelegate.post(OcrClapDetailResp::class.java, url, params = { p ->
            p.put("photoId", photoId)
        }, cancelHandle = cancelHandle, success = {
            success(it.data)
        }, failed = { msg, code->
            failed(msg, code)
            true
        })
    }
}
