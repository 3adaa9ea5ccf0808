package com.lorvavik.jx.ocr.view

/**
 * The clap result panel's retake (also pressed by its auto-retake countdown): back to the camera,
 * without asking, since the photo is already submitted.
 */
internal class OcrClapResultRetakeLambda(private val outer: OcrClapResultCollapseHelperLambda) : () -> Unit {
    override fun invoke() {
        // Called with no arguments, the plain retake that the note above describes.
        outer.owner.retryTakePicture()
    }
}
