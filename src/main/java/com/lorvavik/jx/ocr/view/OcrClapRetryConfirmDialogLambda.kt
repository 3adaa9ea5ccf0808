/*
 * Confirm handler of the retry dialog. It restarts picture taking, dismisses the dialog and clears
 * the fragment's dialog reference.
 */
package com.lorvavik.jx.ocr.view

import android.app.Dialog

internal class OcrClapRetryConfirmDialogLambda(private val outer: OcrClapRetryTakePictureLambda) : (Dialog) -> Unit {
    override fun invoke(p1: Dialog) {
        outer.owner.retryTakePicture()
        p1.dismiss()
        outer.owner.mDialog = null
    }

}
