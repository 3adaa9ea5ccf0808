/*
 * Posts an image URL, plus any extra fields an endpoint needs, to one of four OCR submission
 * endpoints through httpDelegate.post, which parses the reply into the given response class. Each
 * method picks its target the same way: a fixed mock address when isMock is set, otherwise
 * baseHost joined with a path from ocrUrls. On success only the parsed `data` part goes to the
 * caller's success callback. On error the message and code go to failed, and the error lambda then
 * returns true. The caller's HttpCancel handle is passed through so it can cancel the request.
 */
package com.lorvavik.jx.ocr.model

import android.graphics.Point
import com.lorvavik.jx.ocr.model.bean.OcrJKInstructionSubmitInfo
import com.lorvavik.jx.ocr.model.bean.OcrMixSubmitInfo
import com.lorvavik.jx.ocr.model.bean.OcrOmsInstructionSubmitInfo
import com.lorvavik.jx.ocr.model.bean.OcrTaskSubmitResponse
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.ocrUrls
import com.lorvavik.phone.ocr.api.internal.isMock
import org.json.JSONArray
import org.json.JSONObject

/**
 * 任务上传型、公式识别提交型
 */
object OcrSubmitModel {

    /***  个性化辅导——任务上传型 ***/
    fun submitTask(
        imageUrl: String,
        taskId: String,
        cancelHandle: HttpCancel,
        success: (info: OcrTaskSubmitResponse.Result) -> Unit, failed: (msg: String, errCode: Int?) -> Unit) {
        val url = baseHost + ocrUrls.taskSubmit
        // In mock mode the real host and path are ignored completely; only the constant below is
        // used.
        val realUrl = if (isMock) MOCK_SUBMIT_TASK else url
        httpDelegate.post(OcrTaskSubmitResponse::class.java, realUrl, { p ->
            p.put("url", imageUrl)
            p.put("taskId", taskId)
            // Rotation is always sent as 0, so the caller has no way to set it.
            p.put("rotate", 0)
        }, cancelHandle, { success.invoke(it.data) }, { msg, errCode ->
            failed.invoke(msg, errCode)
            true
        })
    }

    /***  中台公式识别 ***/
    fun submitMix(
        imageUrl: String,
        cancelHandle: HttpCancel,
        success: (info: OcrMixSubmitInfo.Data) -> Unit, failed: (msg: String, errCode: Int?) -> Unit) {
        val url = baseHost + ocrUrls.mixSubmit
        // Mix and OMS submissions share one mock address, so mock mode cannot tell them apart by
        // URL.
        val realUrl = if (isMock) MOCK_SUBMIT_COMMON else url

        httpDelegate.post(OcrMixSubmitInfo::class.java, realUrl, { p ->
            p.put("url", imageUrl)
        }, cancelHandle, { success.invoke(it.data) }, { msg, errCode ->
            failed.invoke(msg, errCode)
            true
        })
    }


    /***  OMS指令提交 ***/
    fun submitOMSInstruction(
        imageUrl: String,
        id: Long?,
        cancelHandle: HttpCancel,
        success: (info: OcrOmsInstructionSubmitInfo.Data) -> Unit, failed: (msg: String, errCode: Int?) -> Unit) {
        val url = baseHost + ocrUrls.omsInstructionCommit
        // `id` is nullable and is put into the body as it is.
        val realUrl = if (isMock) MOCK_SUBMIT_COMMON else url
        httpDelegate.post(OcrOmsInstructionSubmitInfo::class.java, realUrl, { p ->
            p.put("instructId", id)
            p.put("url", imageUrl)
        }, cancelHandle, { success.invoke(it.data) }, { msg, errCode ->
            failed.invoke(msg, errCode)
            true
        })
    }

    /***  JK指令提交 ***/
    fun submitJKInstruction(
        imageUrl: String,
        id: Long?,
        pointList: List<Point>,
        cancelHandle: HttpCancel,
        success: (info: OcrJKInstructionSubmitInfo.Data) -> Unit, failed: (msg: String, errCode: Int?) -> Unit
    ) {
        val url = baseHost + ocrUrls.jkInstructionCommit
        val realUrl = if (isMock) MOCK_SUBMIT_JK else url
        // Each Point becomes an object of its integer coordinates, e.g. (10, 20) gives
        // [{"x":10,"y":20}], and an empty list gives [].
        val array = JSONArray()
        pointList.forEach {
            val pointJson = JSONObject().apply {
                this.put("x", it.x)
                this.put("y", it.y)
            }
            array.put(pointJson)
        }
        httpDelegate.post(OcrJKInstructionSubmitInfo::class.java, realUrl, { p ->
            p.put("instructId", id)
            p.put("url", imageUrl)
            // The points are sent as a JSON text string, not as a nested array.
            p.put("pointList", array.toString())
        }, cancelHandle, { success.invoke(it.data) }, { msg, errCode ->
            failed.invoke(msg, errCode)
            true
        })
    }

    /**
     * Used only when isMock is true.
     */
    private const val MOCK_SUBMIT_TASK = "http://mock.example/mockjsdata/427/sapi/content/magic/addTask"
    private const val MOCK_SUBMIT_COMMON = "http://mock.example/mockjsdata/427/sapi/content/instruct/submit"
    private const val MOCK_SUBMIT_JK = "http://mock.example/mockjsdata/427/sapi/content/teacher_instruct/submit"
}
