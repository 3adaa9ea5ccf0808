/*
 * Creates a collapse view helper for the camera source. It attaches the helper to the
 * commit-result container in the fragment's view and registers the retake handler.
 */
package com.lorvavik.jx.ocr.view

import android.widget.FrameLayout

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.util.OcrClapResultCollapseViewHelper

internal class OcrClapResultCollapseHelperLambda(val owner: OcrClapFragment) : () -> OcrClapResultCollapseViewHelper {
    override fun invoke(): OcrClapResultCollapseViewHelper {
        return OcrClapResultCollapseViewHelper(OcrClapResultCollapseViewHelper.From.CAMERA).also {
            // requireView throws when the fragment has no view, so this must run after the view
            // exists.
            val view = owner.requireView()
            it.attach(view.findViewById<FrameLayout>(R.id.ocr_clap_commit_result))
            it.onRetake(OcrClapResultRetakeLambda(this))
        }
    }
}
