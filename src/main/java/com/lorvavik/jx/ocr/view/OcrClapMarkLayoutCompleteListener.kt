package com.lorvavik.jx.ocr.view

import android.view.View

/** "完成" while editing the clap page's boxes: editing ends, the boxes stay as edited. */
internal class OcrClapMarkLayoutCompleteListener(private val outer: OcrClapMarkLayoutLambda) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The clicked view is not needed; editing ends through the outer lambda's owner.
        outer.owner.closeEditing()
    }
}
