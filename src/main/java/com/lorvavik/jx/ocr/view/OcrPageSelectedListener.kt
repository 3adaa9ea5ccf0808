/*
 * Reacts to the camera pager switching pages. It maps the position to an entry-page index and sets
 * the example text, entry container and close icon for that mode. It then hands the live camera
 * view to the new page when that page supports reuse. The instruction page is reset to no
 * selection and reopens the entry list, while the clap page offers the examples dialog and forces
 * the entry page to clap.
 */
package com.lorvavik.jx.ocr.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.util.OcrCameraGuideHelper
import com.lorvavik.jx.ocr.view.dialog.ExamplesDialogFragment
import com.lorvavik.jx.ocr.view.entry.OcrEntryPage
import com.lorvavik.phone.bridge.internal.isVisible

internal class OcrPageSelectedListener(
    private val activity: OcrCameraActivity
) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        // The position indexes the enum's declaration order, so a position beyond its last
        // constant throws.
        activity.pageIndex = OcrEntryPage.Index.values()[p1]
        when (activity.pageIndex) {
            OcrEntryPage.Index.INDEX_JK -> {
                (activity.fragments[p1] as OcrJkInstructionFragment)
                    .onJKInstructionChanged(null, null, null)
                activity.jkSelected = false
                activity.findViewById<FrameLayout>(R.id.ocr_jk_camera_entry_container).setVisibility(View.GONE)
                activity.findViewById<AppCompatTextView>(R.id.tv_example).setVisibility(View.VISIBLE)
                activity.findViewById<ImageView>(R.id.ocr_camera_close).setImageResource(R.drawable.ocr_ic_camera_close)
                // While forceOpenEntryForFirst is set, the entry is neither reloaded nor shown
                // here.
                if (!activity.forceOpenEntryForFirst) {
                    activity.entryPage.reloadJk()
                    activity.showEntry()
                }
            }
            OcrEntryPage.Index.INDEX_CLAP -> {
                activity.findViewById<AppCompatTextView>(R.id.tv_example).setVisibility(View.VISIBLE)
                activity.findViewById<FrameLayout>(R.id.ocr_jk_camera_entry_container).setVisibility(View.VISIBLE)
                activity.findViewById<ImageView>(R.id.ocr_camera_close).setImageResource(R.drawable.ocr_arrow_back_white)
                OcrCameraGuideHelper.showExamplesDialogFragment(activity) {
                    // Free examples are offered only when both the entry icon and its container
                    // pass isVisible; the container was made visible just above.
                    val showFreeExamples = activity.findViewById<ImageView>(R.id.ocr_jk_camera_entry).isVisible()
                            && activity.findViewById<FrameLayout>(R.id.ocr_jk_camera_entry_container).isVisible()
                    val examplesDialogFragment =
                        ExamplesDialogFragment.newInstance(showFreeExamples)
                    examplesDialogFragment.show(activity.supportFragmentManager)
                    activity.examplesDialogFragment = examplesDialogFragment
                }
                activity.entryPage.forceSelectClap()
            }
        }
        activity.mCurrentCameraView?.let {
            // Reuse is skipped when there is no camera view or the new page does not support it.
            if (activity.currentPage.supportReuseCamera()) {
                val page = activity.currentPage
                page.onReuseCameraWhenSwitchPager(it)
                activity.recoverCameraPreviewFrameCallbackBuffer()
            }
        }
    }
}
