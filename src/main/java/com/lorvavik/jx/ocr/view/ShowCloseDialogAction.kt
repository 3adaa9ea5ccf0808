/*
 * Shows a confirmation dialog with caller-supplied text that cannot be cancelled. Confirming
 * leaves through checkAndDoBackForJK, and the left button uses the fragment's cancel listener for
 * the current instruction and photo.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.jx.ocr.internal.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.ocr.internal.RemindDialog

internal class ShowCloseDialogAction(private val fragment: OcrJkInstructionFragment, val content: String) :
    (OcrCameraActivity) -> Unit {
    override fun invoke(activity: OcrCameraActivity) {
        val info = OkayDoubleButtonDialogInfo(activity)
        info.onLeftClick =
            fragment.createCancelListener(fragment.jkInstructId, fragment.commitData?.photoId)
        info.onRightClick = { dialog ->
            activity.checkAndDoBackForJK()
            dialog.dismiss()
            fragment.mDialog = null
        }
        info.content = content
        info.buttonTextLeft = "取消"
        info.buttonTextRight = "确定"
        info.cancelAble = false
        // mDialog holds the showing dialog so the fragment can track it, and the confirm handler
        // clears it after dismissing.
        fragment.mDialog = RemindDialog.ContentTwnBtnDialog(info).show()
    }
}
