/*
 * Splits a nullable submit result into two callbacks. Null data counts as a failure and is
 * reported with a fixed message and code -1; non-null data goes to onSuccess.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.jx.ocr.model.bean.OcrClapSubmitInfo

internal class OcrClapCommitRealDataLambda(private val onFail: (String?, Int?) -> Unit,
                                          private val onSuccess: (OcrClapSubmitInfo.Data) -> Unit) : (OcrClapSubmitInfo.Data?) -> Unit {
    override fun invoke(p1: OcrClapSubmitInfo.Data?) {
        if (p1 == null) {
            onFail("网络不给力，请重试", -1)
        } else {
            onSuccess.invoke(p1)
        }

    }
}
