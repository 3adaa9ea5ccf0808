/*
 * Follows the same lazy-inflate pattern as the edit guide, for the mark guide: the first call
 * inflates and caches the stub, and later calls only make it visible.
 */
package com.lorvavik.jx.ocr.view

import android.view.ViewStub
import androidx.core.view.isVisible
import com.lorvavik.jx.ocr.R
import com.lorvavik.phone.bridge.internal.setOnClickListener2

internal class GuideMarkShowAction(private val activity: OcrCameraActivity) : () -> Unit {

    override fun invoke() {
        activity.guideMarkShowed = true
        if (activity.guideMarkView == null) {
            activity.guideMarkView = (activity.findViewById<ViewStub>(R.id.ocr_guide_mark)).inflate()
            // Tapping the overlay dismisses it and resets guideMarkShowed.
            activity.guideMarkView?.setOnClickListener2 {
                activity.guideMarkShowed = false
                activity.guideMarkView?.isVisible = false
            }
        }
        activity.guideMarkView?.isVisible = true
    }
}
