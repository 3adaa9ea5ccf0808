/*
 * When invoked with the camera activity, builds and shows a two-button dialog that the user cannot
 * cancel, using the given content. The dialog is stored in the fragment's mDialog so the confirm
 * handler can clear it.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.jx.ocr.internal.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.ocr.internal.RemindDialog

internal class OcrClapCloseDialogLambda(val owner: OcrClapFragment, private val content: String) : (OcrCameraActivity) -> Unit {
    override fun invoke(p1: OcrCameraActivity) {
        owner.mDialog = RemindDialog.ContentTwnBtnDialog(OkayDoubleButtonDialogInfo(p1).apply {
            // The cancel listener receives the current photoId, which is null when the fragment
            // has no commitData.
            onLeftClick = owner.createCancelListener(owner.commitData?.photoId)
            onRightClick = OcrClapCloseDialogConfirmLambda(this@OcrClapCloseDialogLambda, p1)
            content = this@OcrClapCloseDialogLambda.content
            buttonTextLeft = "取消"
            buttonTextRight = "确定"
            cancelAble = false
        }).show()
    }

}
