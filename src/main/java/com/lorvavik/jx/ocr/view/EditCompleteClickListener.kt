package com.lorvavik.jx.ocr.view

import android.view.View

/** "完成" while editing the JK page's boxes: editing ends, the boxes stay as edited. */
internal class EditCompleteClickListener(private val action: ShowMarkLayoutAction) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The clicked view is not used; editing ends through the action's fragment.
        action.fragment.closeEditing()
    }
}
