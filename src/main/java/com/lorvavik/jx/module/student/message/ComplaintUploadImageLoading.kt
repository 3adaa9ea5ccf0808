/*
 * Covers its area with translucent white and spins a bitmap at its centre, one full turn per
 * second, while the view is visible. An ObjectAnimator loops values from 0 to 1 into setProgress,
 * and each value triggers a redraw. onDraw rotates the canvas by that fraction of a full turn
 * before drawing the bitmap into dst, which onSizeChanged keeps centred. setVisibility starts the
 * loop on VISIBLE and cancels it on GONE, and detaching from the window also cancels it.
 */
package com.lorvavik.jx.module.student.message

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.module.student.R

class ComplaintUploadImageLoading constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    init {
        setBackgroundColor(Color.parseColor("#BBFFFFFF"))
    }

    private val bitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_complanint_upload_pic_loading)
    /**
     * Covers the whole decoded bitmap, so all of it is scaled into dst.
     */
    private val src = Rect(0, 0, bitmap.width, bitmap.height)
    private val dst = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress: Float = 0f

    // Driven by the animator through the "progress" property
    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    private val animator =
        ObjectAnimator().apply {
            this.target = this@ComplaintUploadImageLoading
            // ObjectAnimator finds setProgress through this name, so the name and the setter must
            // be renamed together.
            this.setPropertyName("progress")
            this.duration = 1000L
            setFloatValues(0.0f, 1.0f)
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val size = U.dp2px(23.0f).toFloat()
        dst.set(0.0f, 0.0f, size, size)
        // Two offsets centre the square: with size s and a 200x100 view, dst ends at (100-s/2,
        // 50-s/2) to (100+s/2, 50+s/2).
        dst.offset(-size / 2, -size / 2)
        dst.offset(w / 2.0f, h / 2.0f)
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return

        val layer = canvas.save()
        // A progress of 0.25 turns the canvas 90 degrees around its centre.
        canvas.rotate(360 * progress, canvas.width / 2f, canvas.height / 2f)
        canvas.drawBitmap(bitmap, src, dst, paint)

        // Undoes the rotation so later drawing on this canvas is not turned.
        canvas.restoreToCount(layer)
    }

    private fun start() {
        // Cancelling first makes a repeated VISIBLE restart the spin from progress 0.
        animator.cancel()
        animator.start()
    }

    private fun stop() {
        animator.cancel()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            VISIBLE -> start()
            GONE -> stop()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the infinite loop so it no longer invalidates a view that is off the window.
        stop()
        super.onDetachedFromWindow()
    }
}
