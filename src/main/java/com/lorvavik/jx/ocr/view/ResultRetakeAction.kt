package com.lorvavik.jx.ocr.view

/**
 * The JK result panel's retake (also pressed by its auto-retake countdown): back to the camera,
 * without asking, since the photo is already submitted.
 */
internal class ResultRetakeAction(private val factory: ResultCollapseViewHelperFactory) : () -> Unit {
    override fun invoke() {
        // Called with no arguments, the plain retake that the note above describes.
        factory.fragment.retryTakePicture()
    }
}
