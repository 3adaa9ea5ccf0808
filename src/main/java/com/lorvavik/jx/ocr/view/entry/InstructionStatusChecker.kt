/*
 * Posts an instruction id to the instruction-status endpoint and reports the outcome through two
 * callbacks. Success gets the returned status, and error gets a message.
 */
package com.lorvavik.jx.ocr.view.entry

import com.lorvavik.jx.ocr.model.bean.OcrJkInstructionStatusResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.ocrUrls

object InstructionStatusChecker {

    /**检测精讲指令状态*/
    fun checkJK(instructId: Long, success: (Int?) -> Unit, error: (String?) -> Unit) {
        httpDelegate.post(
            OcrJkInstructionStatusResp::class.java,
            baseHost + ocrUrls.jkInstructionState,
            {
                it.put("instructId", instructId)
            },
            HttpCancel(),
            {
                // A response without data goes to error with a null message. success may still
                // receive a null status when data is present.
                if (it.data == null) {
                    error(null)
                } else {
                    success.invoke(it.data?.status)
                }
            },
            { fail: String?, _: Int? ->
                error(fail)
                true
            }
        )
    }

}
