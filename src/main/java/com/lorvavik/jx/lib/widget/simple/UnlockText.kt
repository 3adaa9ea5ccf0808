/*
 * Draws its text with a moving shine: a gradient as wide as the view becomes the text paint's
 * shader and slides 10 pixels right per draw. While attached, a timer invalidates the view about
 * every 27 ms, which drives the next step.
 */
package com.lorvavik.jx.lib.widget.simple

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class UnlockText : AppCompatTextView {

    private val transMatrix = Matrix()
    private lateinit var gradient: LinearGradient
    private val colors = intArrayOf(Color.parseColor("#585858"), Color.parseColor("#eeeeee"), Color.parseColor("#585858"))
    private val positions = floatArrayOf(0.3f, 0.5f, 1f)
    private var trans: Float = 0.toFloat()
    private var timer: CountDownTimer? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilt on each size change so it spans 0..width; CLAMP extends the end color beyond
        // that span.
        gradient = LinearGradient(0.0f, 0.0f, width.toFloat(), 0.0f, colors, positions, Shader.TileMode.CLAMP)
        paint.shader = gradient
        trans = -width.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        trans = trans + 10
        // With width 300, trans climbs from -300 in steps of 10 and wraps back to -300 on reaching
        // 610.
        if (trans > 2 * width) {
            trans = -width.toFloat()
        }
        // Set after super.onDraw, so each new offset shows on the following draw.
        transMatrix.setTranslate(trans, 0.0f)
        gradient.setLocalMatrix(transMatrix)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        end()
    }

    private fun start() {
        // Cancelling first keeps only one timer alive.
        end()
        timer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 27) {
            override fun onTick(millisUntilFinished: Long) {
                invalidate()
            }

            override fun onFinish() {

            }
        }.start()
    }

    private fun end() {
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }
}
