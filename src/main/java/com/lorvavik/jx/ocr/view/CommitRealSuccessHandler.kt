/*
 * Turns a nullable submit result into two callbacks, so success handlers always receive non-null
 * Data and a missing result goes to the failure callback with code -1.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.jx.ocr.model.bean.OcrJKInstructionSubmitInfo

internal class CommitRealSuccessHandler(
    private val onFail: (String?, Int?) -> Unit,
    private val onSuccess: (OcrJKInstructionSubmitInfo.Data) -> Unit,
) : (OcrJKInstructionSubmitInfo.Data?) -> Unit {
    override fun invoke(data: OcrJKInstructionSubmitInfo.Data?) {
        // data为null时按网络失败处理
        if (data == null) onFail("网络不给力，请重试", -1) else onSuccess(data)
    }
}
