/*
 * Stateless function object that routes the camera activity's back action to checkAndDoBackForJK.
 */
package com.lorvavik.jx.ocr.view

internal object CloseBackAction2 : (OcrCameraActivity) -> Unit{
    override fun invoke(activity: OcrCameraActivity) {
        activity.checkAndDoBackForJK()
    }

}
