package com.lorvavik.borderdetection

import android.content.Context
import android.graphics.Point
import android.hardware.Camera

/**
 * Finds the page in each camera preview frame (NV21: its first width x height bytes are the
 * luminance) and reports its corners, in frame pixels, to the listener. After each frame the
 * buffer goes back to the camera for the next one.
 */
class FrameImageRecognizer(context: Context?) {

    interface FrameDetectionListener {
        /** top left, top right, bottom right, bottom left; empty when no page is seen */
        fun detectionCoordinates(points: Array<Point>)
    }

    /**
     * Both are 0 until initDetector, which makes find return null and the listener get no corners.
     */
    private var width = 0
    private var height = 0
    @Volatile
    private var listener: FrameDetectionListener? = null
    @Volatile
    private var cancelled = false

    /**
     * Also clears a cancelDetection, so frames are read again.
     */
    fun initDetector(previewWidth: Int, previewHeight: Int, sensorOrientation: Int) {
        width = previewWidth
        height = previewHeight
        cancelled = false
    }

    fun setFrameDetectionListener(listener: FrameDetectionListener?) {
        this.listener = listener
    }

    fun startDetection(data: ByteArray, camera: Camera) {
        try {
            // A buffer shorter than the luminance plane is skipped so y * width + x never runs
            // past it; finally still returns it.
            if (cancelled || data.size < width * height) return
            val page = PageBounds.find(width, height) { x, y -> data[y * width + x].toInt() and 0xff }
            val points = if (page == null) emptyArray() else arrayOf(
                Point(page.left, page.top), Point(page.right, page.top),
                Point(page.right, page.bottom), Point(page.left, page.bottom)
            )
            // Checked again because cancelDetection may come from another thread while the frame
            // is scanned.
            if (!cancelled) listener?.detectionCoordinates(points)
        } finally {
            // In finally, so every buffer goes back to the camera even on an early return or
            // exception.
            camera.addCallbackBuffer(data)
        }
    }

    /** Frames after this are only handed back to the camera, until initDetector is called again. */
    fun cancelDetection() {
        cancelled = true
    }
}
