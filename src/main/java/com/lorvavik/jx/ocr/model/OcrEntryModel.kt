/*
 * Wraps each OCR backend endpoint in a method that builds the URL, posts parameters through
 * httpDelegate and passes either the decoded response's data to the caller's success callback or
 * the error message and code to its failed callback. Every request method follows the same steps:
 * it joins baseHost with a path from ocrUrls, swaps in a fixed alternate URL when isMock is set,
 * then posts with a response class to decode into. The object keeps no state of its own. Only
 * fetchCameraTaskToggle combines requests: it runs the toggle request, then the new-task request
 * only when the toggle comes back true.
 */
package com.lorvavik.jx.ocr.model

import com.lorvavik.jx.ocr.model.bean.OcrFetchNewTaskMessageResponse
import com.lorvavik.jx.ocr.model.bean.OcrFetchToggleResponse
import com.lorvavik.jx.ocr.model.bean.OcrNoticeMessage
import com.lorvavik.jx.ocr.model.bean.OcrOmsInstructionStatusResp
import com.lorvavik.jx.ocr.model.bean.OcrOmsInterventionInstructionListResp
import com.lorvavik.jx.ocr.model.bean.OcrTaskListResp
import com.lorvavik.jx.ocr.model.bean.OcrTaskStatusResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.ocrUrls
import com.lorvavik.phone.ocr.api.internal.isMock

/**
 * Holds no fields, so its methods can be called in any order and each call is independent;
 * cancellation goes only through the HttpCancel each caller passes in.
 */
object OcrEntryModel {
    // 请求通知消息列表
    fun fetchNoticeMessage(
        cancelHandle: HttpCancel,
        success: (List<String>) -> Unit,
        failed: (errorMsg: String, errorCode: Int?) -> Unit
    ) {
        // url is a var so the isMock branch can replace it; the baseHost form is used whenever
        // isMock is false.
        var url = baseHost + ocrUrls.jkNoticeMessage
        if (isMock) {
            url =
                "http://mock-server.example/mockjsdata/427/sapi/content/instruct/noticeCarousel"
        }
        // The three notice types are sent as one comma-joined string, and success forwards only
        // data.list rather than the whole response. The failed lambda passes the message and code
        // on unchanged and returns true to httpDelegate.
        httpDelegate.post(OcrNoticeMessage::class.java,
            url = url,
            params = {
                it.put("noticeType", "1,2,3")
            },
            cancelHandle = cancelHandle,
            success = {
                val data = it.data
                success(data.list)
            },
            failed = { errorMsg, errorCode ->
                failed(errorMsg, errorCode)
                true
            }
        )
    }

    // 请求新任务通知
    fun fetchNewTask(
        showType: Int,
        cancelHandle: HttpCancel,
        success: (status: Boolean, noticeMsg: String) -> Unit,
        failed: (errorMsg: String, errorCode: Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.fetchNewTaskUrl
        if (isMock) {
            url =
                "http://mock-server.example/mockjsdata/427/sapi/content/magic/notice"
        }
        // noticeStatus becomes a Boolean by comparing it with 1, so 1 gives true and 0 or any
        // other value gives false; noticeMsg is passed through as it is.
        httpDelegate.post(OcrFetchNewTaskMessageResponse::class.java,
            url = url,
            params = {
                it.put("showType", showType)
            },
            cancelHandle = cancelHandle,
            success = {
                val data = it.data
                val status = data.noticeStatus == 1
                success(status, data.noticeMsg)
            },
            failed = { errorMsg, errorCode ->
                failed(errorMsg, errorCode)
                true
            }
        )
    }

    // 魔法开关接口
    fun fetchTaskToggle(
        cancelHandle: HttpCancel,
        success: (status: Boolean) -> Unit,
        failed: (errorMsg: String, errorCode: Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.taskToggleUrl
        if (isMock) {
            url =
                "http://mock-server.example/mockjsdata/427/sapi/content/magic/auth"
        }
        // Posts with an empty parameter block and forwards the magicPower field of the response
        // data as the status.
        httpDelegate.post(OcrFetchToggleResponse::class.java,
            url = url,
            params = {},
            cancelHandle = cancelHandle,
            success = {
                val data = it.data
                success(data.magicPower)
            },
            failed = { errorMsg, errorCode ->
                failed(errorMsg, errorCode)
                true
            }
        )
    }

    /**
     * Sends two requests in sequence under the same cancelHandle, so one cancel covers whichever
     * request is in flight. It reports true only when the toggle is on and the new-task notice
     * status is 1.
     */
    fun fetchCameraTaskToggle(
        cancelHandle: HttpCancel,
        success: (status: Boolean) -> Unit,
        failed: (errorMsg: String, errorCode: Int?) -> Unit
    ) {
        // First step is the toggle request; if it fails, the error goes straight to the caller's
        // failed callback and the second request is never sent.
        fetchTaskToggle(cancelHandle,
            success = { toggleSuc ->
                if (toggleSuc) {
                    // Reached only when the toggle is true; showType is fixed at 2 and the notice
                    // message is dropped. Example: toggle true with noticeStatus 0 gives
                    // success(false), and toggle true with noticeStatus 1 gives success(true).
                    fetchNewTask(2, cancelHandle,
                        success = { status, _ ->
                            if (status) {
                                success(true)
                            } else {
                                success(false)
                            }
                        },
                        failed = failed
                    )
                } else {
                    // When the toggle is off, this returns false without a second request, so the
                    // caller gets the same callback as it would for a closed new-task status.
                    success(false)
                }
            },
            failed = failed
        )
    }

    // 分页获取介入指令列表
    fun fetchOmsInterventionInstructionList(
        offset: Long,
        pageSize: Int,
        cancelHandle: HttpCancel,
        success: (data: OcrOmsInterventionInstructionListResp.Data) -> Unit,
        failed: (errorMsg: String, errorCode: Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.omsInstructionList
        if (isMock) {
            url = "http://mock-server.example/mockjsdata/427/sapi/content/instruct/list"
        }
        // offset is sent as a Long and pageSize as an Int, both as given. The whole Data object is
        // handed to success, so any paging bookkeeping is left to the caller.
        httpDelegate.post(OcrOmsInterventionInstructionListResp::class.java,
            url = url,
            params = {
                it.put("offset", offset)
                it.put("pageSize", pageSize)
            },
            cancelHandle = cancelHandle,
            success = { data ->
                success(data.data)
            },
            failed = { errorMsg, errorCode ->
                failed(errorMsg, errorCode)
                true
            }
        )
    }

    // 分页获取魔法列表
    fun fetchMagicTaskOriginList(
        pointTime: Long,
        cancelHandle: HttpCancel,
        success: (data: OcrTaskListResp.Data) -> Unit,
        failed: (errorMsg: String, errorCode: Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.taskList
        if (isMock) {
            url = "http://mock-server.example/mockjsdata/427/sapi/content/magic/list"
        }
        // Paging here is keyed by a single pointTime value instead of an offset and page size; the
        // Data object goes to success unchanged.
        httpDelegate.post(OcrTaskListResp::class.java,
            url = url,
            params = {
                it.put("pointTime", pointTime)
            },
            cancelHandle = cancelHandle,
            success = { data ->
                success(data.data)
            },
            failed = { errorMsg, errorCode ->
                failed(errorMsg, errorCode)
                true
            }
        )
    }

    /**
     * 通过id查询魔法状态
     * @param taskId 魔法id
     */
    fun fetchMagicTaskStatusById(
        cancelHandle: HttpCancel,
        taskId: Long?,
        taskName: String?,
        success: (data: OcrTaskStatusResp.Data) -> Unit,
        failed: (errorMsg: String, errorCode: Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.taskStatus
        if (isMock) {
            url = "http://mock-server.example/mockjsdata/427/sapi/content/magic/taskStatus"
        }
        // taskId and taskName are both nullable and are put into the parameters as given, with no
        // null check in this method; the response Data is forwarded untouched.
        httpDelegate.post(OcrTaskStatusResp::class.java,
            url = url,
            params = {
                it.put("taskId", taskId)
                it.put("taskName", taskName)
            },
            cancelHandle = cancelHandle,
            success = { data ->
                success(data.data)
            },
            failed = { errorMsg, errorCode ->
                failed(errorMsg, errorCode)
                true
            }
        )
    }

    // 通过id查询介入指令状态
    fun fetchInstructionStatusById(
        cancelHandle: HttpCancel,
        instructId: Long?,
        success: (data: OcrOmsInstructionStatusResp.Data) -> Unit,
        failed: (errorMsg: String, errorCode: Int?) -> Unit
    ) {
        var url = baseHost + ocrUrls.omsInstructionState
        if (isMock) {
            url = "http://mock-server.example/mockjsdata/427/sapi/content/instruct/status"
        }
        // Follows the same pattern, keyed by instructId, which is put as given with no null check
        // here; the response Data goes to success unchanged.
        httpDelegate.post(OcrOmsInstructionStatusResp::class.java,
            url = url,
            params = {
                it.put("instructId", instructId)
            },
            cancelHandle = cancelHandle,
            success = { data ->
                success(data.data)
            },
            failed = { errorMsg, errorCode ->
                failed(errorMsg, errorCode)
                true
            }
        )
    }
}
