package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point

/**
 * Keeps the page corners found in the latest preview frame and draws them as a quadrilateral on
 * the overlay. The corners are in frame pixels of a sensor turned by sensorOrientation degrees;
 * drawing turns them upright and scales the frame to the canvas.
 */
class OcrMultiBoxTracker(context: Context?) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#22B2D6")
        style = Paint.Style.STROKE
        strokeWidth = 3f * (context?.resources?.displayMetrics?.density ?: 1f)
    }
    private var frameWidth = 0
    private var frameHeight = 0
    private var sensorOrientation = 0
    @Volatile
    private var points: Array<Point>? = null

    fun setFrameConfiguration(width: Int, height: Int, sensorOrientation: Int) {
        frameWidth = width
        frameHeight = height
        this.sensorOrientation = sensorOrientation
    }

    /** The corners of the latest frame, clockwise from the top left; fewer than 4 draw nothing. */
    fun updatePoint(points: Array<Point>) {
        this.points = points
    }

    fun clear() {
        points = null
    }

    fun drawQuadrilateral(canvas: Canvas) {
        val corners = points ?: return
        if (corners.size < 4 || frameWidth <= 0 || frameHeight <= 0) return
        val rotated = sensorOrientation % 180 != 0
        val uprightWidth = if (rotated) frameHeight else frameWidth
        val uprightHeight = if (rotated) frameWidth else frameHeight
        // frame -> upright frame (turned about the frame's centre) -> canvas
        val matrix = Matrix()
        matrix.postTranslate(-frameWidth / 2f, -frameHeight / 2f)
        matrix.postRotate(sensorOrientation.toFloat())
        matrix.postTranslate(uprightWidth / 2f, uprightHeight / 2f)
        matrix.postScale(canvas.width.toFloat() / uprightWidth, canvas.height.toFloat() / uprightHeight)
        val xy = FloatArray(8)
        for (i in 0 until 4) {
            xy[i * 2] = corners[i].x.toFloat()
            xy[i * 2 + 1] = corners[i].y.toFloat()
        }
        matrix.mapPoints(xy)
        val path = Path()
        path.moveTo(xy[0], xy[1])
        for (i in 1 until 4) path.lineTo(xy[i * 2], xy[i * 2 + 1])
        path.close()
        canvas.drawPath(path, paint)
    }
}
