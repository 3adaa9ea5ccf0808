package com.lorvavik.jx.ocr.view

/**
 * The editing title's close button on the clap page: leaves editing, keeping the boxes as edited.
 */
internal class OcrClapMarkLayoutEditLambda(private val owner: OcrClapFragment) : () -> Unit {
    override fun invoke() {
        // This is the same call as the "完成" button, so both ways out keep the boxes as edited.
        owner.closeEditing()
    }
}
