/*
 * Handles the confirm button of the close dialog. It finishes the camera activity, dismisses the
 * dialog and clears the fragment's stored dialog reference.
 */
package com.lorvavik.jx.ocr.view

import android.app.Dialog

internal class OcrClapCloseDialogConfirmLambda(private val outer: OcrClapCloseDialogLambda, private val activity: OcrCameraActivity) :
        (Dialog) -> Unit {
    override fun invoke(p1: Dialog) {
        activity.finish()
        p1.dismiss()
        outer.owner.mDialog = null
    }


}
