/*
 * Requests write-storage permission on click; a grant opens the system image chooser, and a denial
 * shows the permission tip dialog.
 */
package com.lorvavik.jx.ocr.view

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.lorvavik.jx.ocr.R
import com.lorvavik.phone.bridge.internal.requestPermission
import com.lorvavik.phone.bridge.internal.setVisibleOrGone

internal class WriteStorageClickListener(
    private val activity: OcrCameraActivity
) : (View) -> Unit {

    override fun invoke(anchor: View) {
        requestPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            // Both views receive the negated result: a grant (true) passes false, and a denial
            // (false) passes true.
            activity.findViewById<AppCompatTextView>(R.id.tv_example).setVisibleOrGone(!it)
            activity.findViewById<FrameLayout>(R.id.ocr_jk_camera_entry_container).setVisibleOrGone(!it)
            if (it) {
                activity.jumpSysImageChooser()
            } else {
                activity.showWritePermissionTipDialog()
            }
        }
    }
}
