/*
 * Wraps the entry-screen notice requests as callback-style POSTs through httpDelegate. Each call
 * builds its URL from baseHost plus a path in ocrUrls and swaps in a fixed mock URL when isMock is
 * set. It posts one parameter, then on success unpacks the response's data into plain values for
 * the success block, or on failure passes the error text and code straight to failed. The caller's
 * HttpCancel goes to the delegate with each request.
 */
package com.lorvavik.jx.ocr.model.http

import com.lorvavik.jx.ocr.model.bean.OcrFetchNewTaskMessageResponse
import com.lorvavik.jx.ocr.model.bean.OcrNoticeMessage
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.isMock
import com.lorvavik.phone.ocr.api.internal.ocrUrls

object OcrEntryHttp {

    fun fetchHasJk(
            cancelHandle: HttpCancel,
            success: (List<String>, Int?) -> Unit,
            failed: (String?, Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.jkNoticeMessage
        if (isMock) {
            url = "http://mock-server.example/mockjsdata/427/sapi/content/teacher_instruct/notice_carouse"
        }
        httpDelegate.post(OcrNoticeMessage::class.java, url, params = {
            it.put("noticeType", "3")
        }, cancelHandle = cancelHandle, success = {
            success(it.data.list, it.data.teacherInstructStatus)
        }) { error, code ->
            failed(error, code)
            true
        }
    }

    fun fetchNoticeMessage(
            cancelHandle: HttpCancel,
            success: (List<String>, Int?) -> Unit,
            failed: (String?, Int?) -> Unit
    ) {
        // Sends exactly the same request as fetchHasJk, with noticeType "3", so both names deliver
        // the same list and status.
        fetchHasJk(cancelHandle, success, failed)
    }

    /**
     * 获取新增作业
     *
     * @param showType 显示类型
     * @param success block (showNewTask, 文案)
     * @param failed block (error, code)
     */
    fun fetchNewTask(
            showType: Int,
            cancelHandle: HttpCancel,
            success: (Boolean, String) -> Unit,
            failed: (String?, Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.fetchNewTaskUrl
        if (isMock) {
            url = "http://mock-server.example/mockjsdata/427/sapi/content/magic/notice"
        }
        // success gets true only when noticeStatus equals 1; a status of 0 or 2 gives false, and
        // noticeMsg is passed along either way.
        httpDelegate.post(OcrFetchNewTaskMessageResponse::class.java, url, params = {
            it.put("showType", showType)
        }, cancelHandle = cancelHandle, success = {
            success(it.data.noticeStatus == 1, it.data.noticeMsg)
        }) { error, code ->
            failed(error, code)
            true
        }
    }
}
