package com.lorvavik.jx.ocr.view

/**
 * A capture page of OcrTaskFragment's kind whose uploaded picture goes to commitReal instead of a
 * task submit; a failure shows its code and message.
 */
abstract class OcrBaseMixFragment : OcrTaskFragment() {

    abstract fun commitReal(imageUrl: String, onSuccess: () -> Unit, onFail: (message: String, code: Int) -> Unit)

    override fun commit(result: Result) {
        // Without an uploaded url, only the loading is dismissed: no toast, and the state is kept.
        val picUrl = result.picUrl ?: return runOnUiThreadWithCameraHost { dismissLoading() }
        commitReal(picUrl, {
            // A failure leaves the state as it is, so the user can commit again.
            changeState(STATE_SUCCESS_SUBMIT)
            dismissLoading()
        }) { message, code ->
            dismissLoading()
            toast(code, message)
        }
    }
}
