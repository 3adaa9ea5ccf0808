/*
 * Applies a scan result on the UI thread, but only while it is still relevant.
 */
package com.lorvavik.jx.ocr.view

internal class OcrClapPreviewScanResultLambda(private val outer: OcrClapPreviewScanLambda, private val result: OcrClapFragment.Result) :
        (OcrCameraActivity) -> Unit {
    override fun invoke(p1: OcrCameraActivity) {
        // Drops the result if the activity has detached, if a newer scan changed scanSeq, or if
        // mCurrentState is not 3.
        if (outer.owner.hasDetachedActivity) return
        if (result.seq != outer.owner.scanSeq) return
        if (3 != outer.owner.mCurrentState) return
        outer.owner.onScanResult(result)
    }

}
