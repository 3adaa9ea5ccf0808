/*
 * Builds a camera-mode result collapse helper, attaches it to the commit-result container in the
 * fragment's view, and routes its retake action back through this factory.
 */
package com.lorvavik.jx.ocr.view

import android.widget.FrameLayout

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.util.OcrJkResultCollapseViewHelper

internal class ResultCollapseViewHelperFactory(
    val fragment: OcrJkInstructionFragment
) : () -> OcrJkResultCollapseViewHelper {
    override fun invoke(): OcrJkResultCollapseViewHelper {
        OcrJkResultCollapseViewHelper(OcrJkResultCollapseViewHelper.From.CAMERA).let {
            // view!! throws if it is called before the fragment's view exists or after the view is
            // destroyed.
            it.attach(fragment.view!!.findViewById<FrameLayout>(R.id.ocr_jk_instruction_commit_result))
            it.onRetake(ResultRetakeAction(this))
            return it
        }
    }
}
