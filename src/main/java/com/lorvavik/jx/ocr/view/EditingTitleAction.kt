package com.lorvavik.jx.ocr.view

/**
 * The editing title's close button on the JK page: leaves editing, keeping the boxes as edited.
 */
internal class EditingTitleAction(private val fragment: OcrJkInstructionFragment) : () -> Unit {
    override fun invoke() {
        // This is the same call as the "完成" button, so both ways out keep the edits.
        fragment.closeEditing()
    }
}
