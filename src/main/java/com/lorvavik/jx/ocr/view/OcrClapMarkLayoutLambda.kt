/*
 * Switches the page into rectangle edit mode. It enables the marker's gesture detector and edit
 * mode, shows the editing title, reveals the edit button bar, wires the complete button and hides
 * the edit guide.
 */
package com.lorvavik.jx.ocr.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.util.setEnable
import com.lorvavik.jx.ocr.util.setOpenEditMode

internal class OcrClapMarkLayoutLambda(val owner: OcrClapFragment) : () -> Unit {
    override fun invoke() {
        owner.rectMarker.gestureDetector.setEnable(true)
        owner.rectMarker.setOpenEditMode(true)
        owner.showEditingTitle(true, OcrClapMarkLayoutEditLambda(owner))
        owner.requireView().findViewById<FrameLayout>(R.id.ocr_clap_edit_rl_buttons).visibility = View.VISIBLE
        // The complete listener receives this lambda, which gives it access to owner.
        owner.requireView().findViewById<TextView>(R.id.ocr_clap_edit_complete).setOnClickListener(
                OcrClapMarkLayoutCompleteListener(
                        this
                )
        )
        owner.showGuideForEdit(false)
    }


}
