/*
 * Reacts to CameraKit events for a view started by CameraStarter. Every event, error and image is
 * logged first. Events are then ignored once the activity is stopped, finishing or destroyed. An
 * opened event sets the state to OPENED and either shows the camera UI now or defers it until the
 * entry closes. An open error sets the state to CLOSED, then pauses and recovers the camera. Other
 * types are only logged.
 */
package com.lorvavik.jx.ocr.view

import androidx.appcompat.widget.AppCompatTextView
import android.view.View
import android.widget.FrameLayout
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.internal.logE
import com.wonderkiln.camerakit.CameraKitError
import com.wonderkiln.camerakit.CameraKitEvent
import com.wonderkiln.camerakit.CameraKitEventListener
import com.wonderkiln.camerakit.CameraKitImage

internal class CameraViewListener(private val starter: CameraStarter) :
    CameraKitEventListener {
    override fun onEvent(event: CameraKitEvent?) {
        logE("camera", OnEventMessage(event))
        // This check comes after logging, so late callbacks still show in the log without touching
        // views. onError makes no such check.
        if (starter.activity.isActivityStop || starter.activity.isFinishing || starter.activity.isDestroyed) {
            return
        }
        when (event?.type) {
            "CKCameraOpenedEvent" -> {
                try {
                    // On the forced first open, the example text and entry container are hidden
                    // before showEntry runs.
                    if (starter.activity.forceOpenEntryForFirst) {
                        starter.activity.findViewById<AppCompatTextView>(R.id.tv_example).visibility = View.GONE
                        starter.activity.findViewById<FrameLayout>(R.id.ocr_jk_camera_entry_container).visibility = View.GONE
                        starter.activity.showEntry()
                    }
                    starter.activity.setState(CameraState.OPENED)
                    // needShowCameraUIWhenCloseEntry records whether cameraUI is still owed: false
                    // when it is shown now, true while the entry is open.
                    if (!starter.activity.openEntry) {
                        starter.activity.needShowCameraUIWhenCloseEntry = false
                        starter.activity.cameraUI()
                    } else {
                        starter.activity.needShowCameraUIWhenCloseEntry = true
                    }
                } catch (ex: Exception) {
                    // The exception is printed and swallowed, so steps done before it stay
                    // applied; for example, the state may already be OPENED.
                    ex.printStackTrace()
                }
            }
            "CKCameraStoppedEvent" -> {
            }
        }
    }

    override fun onError(error: CameraKitError?) {
        logE("camera", OnErrorMessage(error))
        when (error?.type) {
            "CameraKitOpenSettingParamError" -> {
            }
            "CameraKitOpenError" -> {
                //相机打开失败，关闭后重新恢复
                starter.activity.setState(CameraState.CLOSED)
                starter.activity.pauseCamera()
                starter.activity.recoverCamera()
            }
            "CameraKitCloseError" -> {
                //关闭相机失败，不做处理
            }
        }
    }

    /**
     * Images are only logged and are not otherwise handled here.
     */
    override fun onImage(image: CameraKitImage?) {
        logE("camera", OnImageMessage(image))
    }

}
