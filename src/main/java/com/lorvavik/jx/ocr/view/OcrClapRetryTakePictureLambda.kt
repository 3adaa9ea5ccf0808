/*
 * Shows a two-button dialog with a fixed prompt that the user cannot cancel. Confirm runs
 * OcrClapRetryConfirmDialogLambda; cancel uses the fragment's cancel listener for the current
 * photo.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.jx.ocr.internal.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.ocr.internal.RemindDialog

internal class OcrClapRetryTakePictureLambda(val owner: OcrClapFragment) : (OcrCameraActivity) -> Unit {
    override fun invoke(p1: OcrCameraActivity) {
        // The dialog is kept in mDialog so the confirm handler can clear it after dismissing.
        owner.mDialog = RemindDialog.ContentTwnBtnDialog(
                OkayDoubleButtonDialogInfo(p1).apply {
                    onLeftClick = owner.createCancelListener(owner.commitData?.photoId)
                    onRightClick = OcrClapRetryConfirmDialogLambda(this@OcrClapRetryTakePictureLambda)
                    content = "还有操作未完成，确定放弃并重新拍摄？"
                    buttonTextLeft = "取消"
                    buttonTextRight = "确定"
                    cancelAble = false
                }
        ).show()
    }

}
