/*
 * Shows a two-button confirmation dialog that cannot be cancelled over the camera activity.
 * Confirming retakes the picture. The left button uses the fragment's cancel listener, which is
 * built from the instruction id and the current photo id.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.jx.ocr.internal.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.ocr.internal.RemindDialog

/**
 * 弹框提示“还有操作未完成，确定放弃并重新拍摄？”，确定后重新拍摄
 */
internal class RetryTakePictureAction(private val fragment: OcrJkInstructionFragment) : (OcrCameraActivity) -> Unit {
    override fun invoke(activity: OcrCameraActivity) {
        val info = OkayDoubleButtonDialogInfo(activity)
        info.onLeftClick = fragment.createCancelListener(fragment.jkInstructId, fragment.commitData?.photoId)
        info.onRightClick = { dialog ->
            fragment.retryTakePicture()
            dialog.dismiss()
            fragment.mDialog = null
        }
        info.content = "还有操作未完成，确定放弃并重新拍摄？"
        info.buttonTextLeft = "取消"
        info.buttonTextRight = "确定"
        info.cancelAble = false
        // The fragment keeps the showing dialog in mDialog, and the confirm handler resets it to
        // null after dismissing.
        fragment.mDialog = RemindDialog.ContentTwnBtnDialog(info).show()
    }
}
