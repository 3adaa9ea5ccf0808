/*
 * Passes the failure message and code unchanged to the wrapped onFail callback.
 */
package com.lorvavik.jx.ocr.view

internal class OcrClapCommitRealFailLambda(private val onFail: (String?, Int?) -> Unit) : (String?, Int?) -> Unit {
    override fun invoke(p1: String?, p2: Int?) {
        onFail.invoke(p1, p2)
    }

}
