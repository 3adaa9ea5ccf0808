/*
 * Shows the edit guide overlay by inflating its ViewStub once and caching the view on the
 * activity; tapping the overlay hides it and clears guideEditShowed.
 */
package com.lorvavik.jx.ocr.view

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.core.view.isVisible
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.internal.screen.adaptPxUI
import com.lorvavik.phone.bridge.internal.setOnClickListener2

internal class GuideEditShowAction(private val activity: OcrCameraActivity) : () -> Unit {

    override fun invoke() {
        activity.guideEditShowed = true
        // The null check is needed because an inflated ViewStub leaves the hierarchy, so looking
        // it up a second time would return null.
        if (activity.guideEditView == null) {
            activity.guideEditView =
                (activity.findViewById<ViewStub>(R.id.ocr_guide_edit)).inflate() as ViewGroup
            activity.guideEditView?.adaptPxUI {
                this == activity.guideEditView?.findViewById<View>(R.id.ocr_guide_edit_container)
            }
            activity.guideEditView?.setOnClickListener2 {
                activity.guideEditShowed = false
                activity.guideEditView?.isVisible = false
            }
        }
        activity.guideEditView?.isVisible = true
    }
}
