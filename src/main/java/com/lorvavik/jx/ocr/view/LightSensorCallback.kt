/*
 * Receives light-sensor readings and stores them on the activity; when it is dark and the flash is
 * not in torch mode, it shows the low-light tip for three seconds.
 */
package com.lorvavik.jx.ocr.view

import android.util.Log
import android.view.View
import com.lorvavik.jx.ocr.R

internal class LightSensorCallback(
    private val activity: OcrCameraActivity
) : (Boolean) -> Unit {

    override fun invoke(isLight: Boolean) {
        Log.e("OcrCameraActivity", "光线感应  isLight:$isLight")
        activity.isLight = isLight
        // flash mode 3 is the torch
        if (!isLight && activity.mCurrentCameraView?.flash != 3) {
            activity.findViewById<View>(R.id.ocr_camera_light_tip).visibility = View.VISIBLE
            var light1Tip = Runnable {
                activity.findViewById<View>(R.id.ocr_camera_light_tip).visibility = View.GONE
            }
            activity.findViewById<View>(R.id.ocr_camera_light_tip).removeCallbacks(null)
            // Each dark reading posts a runnable that hides the tip after 3000 ms.
            activity.findViewById<View>(R.id.ocr_camera_light_tip).postDelayed(light1Tip, 3000L)
        }
    }
}
