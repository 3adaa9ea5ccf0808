/*
 * Builds a CameraKit view for an OcrCameraActivity, adds it to the camera container, and starts
 * it. Each preview frame goes to the activity's current page. When that page returns false, the
 * activity records the camera with a new buffer of the same size. A CameraViewListener holding
 * this starter then handles the open and error events for that view.
 */
package com.lorvavik.jx.ocr.view

import android.hardware.Camera
import android.widget.FrameLayout
import com.lorvavik.jx.ocr.R
import com.wonderkiln.camerakit.CameraView
import com.wonderkiln.camerakit.YUVPreviewFrameDataWithBufferCallback

internal class CameraStarter(val activity: OcrCameraActivity, private val previewWidth: Int, private val previewHeight: Int) :
    () -> Unit {
    /**
     * Lets the starter be passed wherever a () -> Unit is expected; it only runs startPreview.
     */
    override fun invoke() {
        startPreview()
    }

    fun startPreview() {
        // 初始化相机
        val cameraView = CameraView(activity)
        activity.init(cameraView)
        activity.mCurrentCameraView = cameraView
        // Index 0 places the camera view beneath views already in the container, so they draw on
        // top of the preview.
        activity.findViewById<FrameLayout>(R.id.ocr_camera_container).addView(cameraView, 0)
        //设置期望的预览尺寸
        cameraView.setExpectPreviewSize(previewWidth, previewHeight)
        // Frames go to the current page; when it keeps the buffer, a fresh one is recorded so a page
        // switch can hand it back (recoverCameraPreviewFrameCallbackBuffer).
        activity.cameraPreviewFrameCallbackBufferRecord = null to null
        cameraView.setPreviewCallbackWithBuffer(object : YUVPreviewFrameDataWithBufferCallback() {
            override fun onPreviewFrame(data: ByteArray, camera: Camera) {
                if (!activity.currentPage.onUpdateCameraPreviewFrameDataAfterOpened(data, camera)) {
                    // The new buffer matches the frame length; for example, a 1280x720 YUV 4:2:0
                    // frame gives 1280*720*1.5 = 1382400 bytes.
                    activity.cameraPreviewFrameCallbackBufferRecord = camera to ByteArray(data.size)
                }
            }
        })
        // The listener reaches the activity only through this starter's activity property.
        cameraView.addCameraKitListener(CameraViewListener(this))
        cameraView.start()
    }

}
