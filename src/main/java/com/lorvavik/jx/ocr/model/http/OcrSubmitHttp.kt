/*
 * Submits the rectangles a user marked on a scanned image to one of two OCR commit endpoints,
 * along with fields copied from the earlier scan result. Both methods turn each RectF into a
 * center point and a bounding box with integer coordinates. Each builds its URL from baseHost and
 * ocrUrls, or uses a fixed mock endpoint when isMock is set. It then posts through httpDelegate,
 * unwrapping data on success and forwarding the error text and status code on failure.
 */
package com.lorvavik.jx.ocr.model.http

import android.graphics.RectF
import com.lorvavik.jx.ocr.model.bean.OcrClapScanInfo
import com.lorvavik.jx.ocr.model.bean.OcrClapSubmitInfo
import com.lorvavik.jx.ocr.model.bean.OcrJKInstructionScanInfo
import com.lorvavik.jx.ocr.model.bean.OcrJKInstructionSubmitInfo
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.isMock
import com.lorvavik.phone.ocr.api.internal.ocrUrls
import org.json.JSONArray
import org.json.JSONObject

internal object OcrSubmitHttp {

    /**
     * scanData has the type returned by OcrScanHttp.scanJKInstruction; when it is null, ocrId, url
     * and ocrSubjectName are all sent as null.
     */
    fun submitJKInstruction(
        scanData: OcrJKInstructionScanInfo.Data?,
        id: Long?,
        markedRectList: List<RectF>,
        cancelHandle: HttpCancel,
        success: (data: OcrJKInstructionSubmitInfo.Data) -> Unit,
        failed: (error: String?, statusCode: Int?) -> Unit
    ) {
        val url = baseHost + ocrUrls.jkInstructionCommit
        val finalUrl =
            if (isMock) "http://mock.example/mockjsdata/427/sapi/content/teacher_instruct/submit" else url
        // Both arrays are filled in one pass, so entry i of the points and entry i of the
        // rectangles come from the same RectF; an empty markedRectList leaves both arrays empty.
        val pointsJSONArray = JSONArray()
        val rectJSONArray = JSONArray()
        markedRectList.forEach {
            pointsJSONArray.put(JSONObject().apply {
                // toInt truncates the float center, so RectF(134, 58, 164, 108) gives x 149 and y
                // 83, and a center of 149.5 becomes 149.
                put("x", it.centerX().toInt())
                put("y", it.centerY().toInt())
            })
            rectJSONArray.put(JSONObject().apply {
                put("l", it.left.toInt())
                put("t", it.top.toInt())
                put("r", it.right.toInt())
                put("b", it.bottom.toInt())
                // Every rectangle gets type 2, whatever was marked.
                put("type", 2)
            })
        }
        httpDelegate.post<OcrJKInstructionSubmitInfo>(
            OcrJKInstructionSubmitInfo::class.java, finalUrl,
            {
                // id is nullable, and a null value is passed through to instructId as it is.
                it.put("instructId", id)
                it.put("ocrId", scanData?.ocrId)
                it.put("url", scanData?.correctUrl)
                it.put("ocrSubjectName", scanData?.ocrSubjectName)
                // pointList is sent as serialized JSON text, while rectangularList on the next
                // line is passed as the JSONArray object itself.
                it.put("pointList", pointsJSONArray.toString()) //pointList=[{"x":158,"y":11},{"x":158,"y":11}]
                it.put("rectangularList", rectJSONArray) //rectangularList=[{"l":134,"t":58,"r":164,"b":108,"type":2}]
            }, cancelHandle,
            { data ->
                success.invoke(data.data)
            },
            { error: String?, statusCode: Int? ->
                failed.invoke(error, statusCode)
                true
            })
    }

    /**
     * Uses the same point and rectangle mapping as submitJKInstruction, but sends no instruct id
     * and adds the scan's subject ids.
     */
    fun submitClap(
        scanData: OcrClapScanInfo.Data?,
        markedRectList: List<RectF>,
        cancelHandle: HttpCancel,
        success: (data: OcrClapSubmitInfo.Data) -> Unit,
        failed: (error: String?, statusCode: Int?) -> Unit
    ) {
        val url = baseHost + ocrUrls.clapCommit
        val finalUrl =
            if (isMock) "http://mock.example/mockjsdata/427/sapi/content/teacher_instruct/submit" else url
        val pointsJSONArray = JSONArray()
        val rectJSONArray = JSONArray()
        markedRectList.forEach {
            pointsJSONArray.put(JSONObject().apply {
                put("x", it.centerX().toInt())
                put("y", it.centerY().toInt())
            })
            rectJSONArray.put(JSONObject().apply {
                put("l", it.left.toInt())
                put("t", it.top.toInt())
                put("r", it.right.toInt())
                put("b", it.bottom.toInt())
                put("type", 2)
            })
        }
        // Subject ids are copied one by one into a JSONArray; a null scanData or a null
        // ocrSubjectIds leaves the array empty, and the ocrSubjectIds key is still sent.
        val ocrSubjectIdsJSONArray = JSONArray()
        scanData?.let {
            it.ocrSubjectIds?.forEach { id ->
                ocrSubjectIdsJSONArray.put(id)
            }
        }
        httpDelegate.post<OcrClapSubmitInfo>(
            OcrClapSubmitInfo::class.java, finalUrl,
            {
                it.put("ocrId", scanData?.ocrId)
                it.put("url", scanData?.correctUrl)
                // ocrSubjectIds is passed as the array object, in the same form as rectangularList
                // and unlike the text form used for pointList.
                it.put("ocrSubjectIds", ocrSubjectIdsJSONArray)
                it.put("ocrSubjectName", scanData?.ocrSubjectName)
                it.put("pointList", pointsJSONArray.toString()) //pointList=[{"x":158,"y":11},{"x":158,"y":11}]
                it.put("rectangularList", rectJSONArray) //rectangularList=[{"l":134,"t":58,"r":164,"b":108,"type":2}]
            }, cancelHandle,
            { data ->
                success.invoke(data.data)
            },
            { error: String?, statusCode: Int? ->
                failed.invoke(error, statusCode)
                true
            })
    }

}
