/*
 * Hands a scan result to the fragment so it is handled on the UI thread with the camera host
 * activity.
 */
package com.lorvavik.jx.ocr.view

internal class OcrClapPreviewScanLambda(val owner: OcrClapFragment) : (OcrClapFragment.Result) -> Unit {
    override fun invoke(p1: OcrClapFragment.Result) {
        owner.runOnUiThreadWithCameraHost(OcrClapPreviewScanResultLambda(this, p1))
    }

}
