package com.lorvavik.jx.lib.widget.common

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that, while transformable, zooms with two fingers (1x to 4x), pans when zoomed and
 * returns to fit on a double tap. While not transformable it is a plain image whose taps go to the
 * listener set by setOnClickListenerForNotTransformable.
 */
class TransformativeImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private var transformable = false
    private var scale = 1f
    private val userMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val target = (scale * detector.scaleFactor).coerceIn(1f, 4f)
            userMatrix.postScale(target / scale, target / scale, detector.focusX, detector.focusY)
            scale = target
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (scale > 1f) {
                userMatrix.postTranslate(-dx, -dy)
                applyMatrix()
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            resetTransform()
            return true
        }
    })

    fun setTransformable(transformable: Boolean) {
        this.transformable = transformable
        if (!transformable) resetTransform()
    }

    fun setOnClickListenerForNotTransformable(listener: OnClickListener?) {
        setOnClickListener { if (!transformable) listener?.onClick(it) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!transformable) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun resetTransform() {
        scale = 1f
        userMatrix.reset()
        scaleType = ScaleType.FIT_CENTER
    }

    /** The fit-centre placement followed by the user's zoom and pan. */
    private fun applyMatrix() {
        val d = drawable ?: return
        val base = Matrix()
        base.setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        base.postConcat(userMatrix)
        scaleType = ScaleType.MATRIX
        imageMatrix = base
    }
}
