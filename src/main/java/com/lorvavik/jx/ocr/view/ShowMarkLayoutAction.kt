/*
 * Switches the page into rectangle editing. It enables the marker's gesture detector and edit
 * mode, shows the editing title, reveals the edit button bar, wires the complete button, and hides
 * the edit guide.
 */
package com.lorvavik.jx.ocr.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.util.setEnable
import com.lorvavik.jx.ocr.util.setOpenEditMode

internal class ShowMarkLayoutAction(
    val fragment: OcrJkInstructionFragment
) : () -> Unit {
    override fun invoke() {
        fragment.rectMarker.gestureDetector.setEnable(true)
        fragment.rectMarker.setOpenEditMode(true)
        fragment.showEditingTitle(true, EditingTitleAction(fragment))
        val rl =
            fragment.view!!.findViewById<FrameLayout>(R.id.ocr_jk_edit_rl_buttons)
        // 显示编辑按钮栏
        rl.visibility = View.VISIBLE
        val complete =
            fragment.view!!.findViewById<TextView>(R.id.ocr_jk_edit_complete)
        // Each call sets a new click listener, which replaces any listener set on the complete
        // button earlier.
        complete.setOnClickListener(EditCompleteClickListener(this))
        fragment.showGuideForEdit(false)
    }
}
