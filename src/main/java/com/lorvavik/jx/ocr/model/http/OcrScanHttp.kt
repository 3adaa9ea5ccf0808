/*
 * Sends an uploaded image's URL to one of two OCR scan endpoints and returns the data part of the
 * parsed reply. Each method builds its URL from baseHost plus a path from ocrUrls, or uses a fixed
 * mock endpoint when isMock is set. It then posts through httpDelegate with a lambda that fills
 * the request parameters, the caller's HttpCancel, and two callbacks. The success callback unwraps
 * data; the failure callback forwards the error text and status code unchanged.
 */
package com.lorvavik.jx.ocr.model.http

import com.lorvavik.jx.ocr.model.bean.OcrClapScanInfo
import com.lorvavik.jx.ocr.model.bean.OcrJKInstructionScanInfo
import com.lorvavik.jx.ocr.model.bean.OcrJkInterventionInstructionListResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.isMock
import com.lorvavik.phone.ocr.api.internal.ocrUrls
import org.json.JSONObject

internal object OcrScanHttp {

    /**
     * Scans an image for the chosen subjects, sending only their subjectId values; success
     * receives only the data field of the parsed OcrJKInstructionScanInfo.
     */
    fun scanJKInstruction(
        imageUrl: String,
        subjectIds: List<OcrJkInterventionInstructionListResp.Subject>?,
        cancelHandle: HttpCancel,
        success: (data: OcrJKInstructionScanInfo.Data) -> Unit,
        failed: (error: String?, statusCode: Int?) -> Unit
    ) {
        val url = baseHost + ocrUrls.jkInstructionScan
        val finalUrl =
            if (isMock) "http://mock.example/mockjsdata/427/sapi/content/teacher_instruct/submit" else url
        httpDelegate.post<OcrJKInstructionScanInfo>(
            OcrJKInstructionScanInfo::class.java, finalUrl,
            {
                // Subject ids are joined with commas, so subjects with ids 3 and 7 give "3,7"; a
                // null list makes the whole expression null instead of an empty value.
                it.put(
                    "subjectIds",
                    subjectIds?.map { subject -> subject.subjectId }?.joinToString(","))
                it.put("url", imageUrl)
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
     * Follows the same flow as scanJKInstruction, but posts only the image URL to
     * ocrUrls.clapScan, with no subject filter.
     */
    fun scanClap(
        imageUrl: String,
        cancelHandle: HttpCancel,
        success: (data: OcrClapScanInfo.Data) -> Unit,
        failed: (error: String?, statusCode: Int?) -> Unit
    ) {
        val url = baseHost + ocrUrls.clapScan
        val finalUrl =
            if (isMock) "http://mock.example/mockjsdata/427/sapi/content/teacher_instruct/submit" else url
        httpDelegate.post<OcrClapScanInfo>(
            OcrClapScanInfo::class.java, finalUrl,
            {
                it.put("url", imageUrl)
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
