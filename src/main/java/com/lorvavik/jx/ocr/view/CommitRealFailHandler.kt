/*
 * Wraps a failure callback as a function object and passes both arguments through unchanged.
 */
package com.lorvavik.jx.ocr.view

internal class CommitRealFailHandler(
    private val onFail: (String?, Int?) -> Unit,
) : (String?, Int?) -> Unit {
    override fun invoke(code: String?, errorCode: Int?) {
        onFail(code, errorCode)
    }
}
