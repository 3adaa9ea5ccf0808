/*
 * Draws an animated scan overlay made of gradient strokes that travel around the view's border and
 * a scattered set of dots that fade in and out. The view passes size changes, drawing and
 * start/stop to two inner helpers, and draws the border before the dots. Making the view visible
 * starts both ObjectAnimators, and any other visibility cancels them. Each animation frame goes
 * through a setter that stores the value and invalidates the view, so onDraw always reads the
 * value the animator set last.
 */
package com.lorvavik.jx.ocr.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.lorvavik.jx.ocr.internal.screen.PxScaleCore
import java.util.Random
import kotlin.math.abs

/**
 * 扫描
 */
class OcrScannerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    View(context,attrs,defStyleAttr){

    init {
        // 拦截点击，防止事件穿透到下层
        setOnClickListener { }
    }

    /**
     * Every visibility change comes through here, so the animations run only while the view is
     * VISIBLE. Both INVISIBLE and GONE cancel them, which ends the per-frame invalidations.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            start()
        } else {
            stop()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        progressHelper.onSizeChanged(w, h, oldw, oldh)
        pointHelper.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * The dots are drawn after the border strokes, so wherever the two overlap the dots are
     * painted on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        progressHelper.onDraw(canvas)
        pointHelper.onDraw(canvas)
    }

    private fun start() {
        progressHelper.start()
        pointHelper.start()
    }

    private fun stop() {
        progressHelper.stop()
        pointHelper.stop()
    }

    private val progressHelper = ProgressHelper()
    private val pointHelper = PointHelper()

    /**
     * Progress动画
     */
    private inner class ProgressHelper {
        // This is the stroke width of every border paint, scaled by PxScaleCore. Half of it is
        // used both as the rect inset and as the canvas shift in onDraw, so each stroke lies fully
        // inside the view.
        private val lineWidth: Float = PxScaleCore.getScaleWidthFloat(3f)
        private var rectF = RectF()
        // This is the animated fraction in 0..1 of how far the gradient strokes have moved along
        // each edge. It is written only through setDis.
        private var dis = 0f
        private val widthPaint: Paint
        private val heightPaint: Paint
        private val clearPaint: Paint
        private val animation = ObjectAnimator()


        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            // Kotlin's indexed assignment calls RectF.set(left, top, right, bottom), so the rect
            // is reset to the full view and then inset by half a stroke on each side. For example,
            // a 300×200 view with a 4px stroke gives a 296×196 rect.
            rectF[0f, 0f, w.toFloat()] = h.toFloat()
            val lineOffset = lineWidth / 2
            rectF.inset(lineOffset, lineOffset)
            // Each gradient spans the whole inner width (or height) in the paint's local
            // coordinates. It therefore moves with the canvas translations in onDraw instead of
            // staying fixed to the view.
            widthPaint.shader =
                LinearGradient(0f, 0f, rectF.right, 0f, 0x000000, -0x1, Shader.TileMode.CLAMP)
            heightPaint.shader =
                LinearGradient(0f, 0f, 0f, rectF.bottom, 0x000000, -0x1, Shader.TileMode.CLAMP)
        }

        // Each edge gets two full-length copies of a gradient stroke, one ending at the moving
        // offset and one starting there, so together they cover the edge and the gradient seems to
        // slide as dis grows. The top and right edges are drawn as they are, and the bottom and
        // left edges by rotating 180° about the centre. Short CLEAR strokes erase a lineWidth-long
        // piece at each edge's start. On the vertical edges this happens only while the horizontal
        // sweep is more than one and a half strokes from its end.
        fun onDraw(canvas: Canvas) {
            val w = rectF.width()
            val h = rectF.height()
            val cx = w / 2
            val cy = h / 2
            //仅仅处理Stroke的情况
            val translation = lineWidth / 2
            // Worked example: w = 296, h = 196, lineWidth = 4 and dis = 0.25 give disX = 74 and
            // disY = 4 + 49 − 2 = 51.
            val disX = dis * w
            val disY = lineWidth + dis * h - translation
            // Every save below is paired with a restore, and restoreToCount also undoes the first
            // translate. The canvas therefore leaves this method in the state it entered.
            val layer = canvas.saveCount
            canvas.translate(translation, translation)
            canvas.save()
            canvas.rotate(0f, cx, cy)
            // The first copy spans x from disX − w to disX. The surplus shift then moves the
            // origin to −translation, so the CLEAR stroke covers the span around the edge's start.
            canvas.translate(disX, 0f)
            canvas.translate(-w, 0f)
            canvas.drawLine(0f, 0f, w, 0f, widthPaint)
            val surplus = w - disX
            canvas.translate(surplus - translation, 0f)
            canvas.drawLine(0f, 0f, lineWidth, 0f, clearPaint)
            canvas.restore()
            canvas.save()
            canvas.rotate(180f, cx, cy)
            canvas.translate(disX, 0f)
            canvas.translate(-w, 0f)
            canvas.drawLine(0f, 0f, w, 0f, widthPaint)
            canvas.translate(surplus - translation, 0f)
            canvas.drawLine(0f, 0f, lineWidth, 0f, clearPaint)
            canvas.restore()
            canvas.save()
            canvas.rotate(180f, cx, cy)
            // The vertical copies span y from disY to disY + h and, after the −h shift, from disY
            // − h to disY. The optional CLEAR then lands around the edge's top end.
            canvas.translate(w, disY)
            canvas.drawLine(0f, 0f, 0f, h, heightPaint)
            canvas.translate(0f, -h)
            canvas.drawLine(0f, 0f, 0f, h, heightPaint)
            if (surplus > translation + lineWidth) {
                canvas.translate(0f, h - disY - translation)
                canvas.drawLine(0f, 0f, 0f, lineWidth, clearPaint)
            }
            canvas.restore()
            canvas.save()
            canvas.rotate(0f, cx, cy)
            canvas.translate(w, disY)
            canvas.drawLine(0f, 0f, 0f, h, heightPaint)
            canvas.translate(0f, -h)
            canvas.drawLine(0f, 0f, 0f, h, heightPaint)
            if (surplus > translation + lineWidth) {
                canvas.translate(0f, h - disY - translation)
                canvas.drawLine(0f, 0f, 0f, lineWidth, clearPaint)
            }
            canvas.restore()
            // These second horizontal copies span disX to disX + w. They are drawn after the CLEAR
            // strokes, so those strokes do not cut them.
            canvas.save()
            canvas.rotate(0f, cx, cy)
            canvas.translate(disX, 0f)
            canvas.drawLine(0f, 0f, w, 0f, widthPaint)
            canvas.restore()
            canvas.save()
            canvas.rotate(180f, cx, cy)
            canvas.translate(disX, 0f)
            canvas.drawLine(0f, 0f, w, 0f, widthPaint)
            canvas.restore()
            canvas.restoreToCount(layer)
        }

        // ObjectAnimator with the property name "dis" finds and calls this setter by reflection on
        // every frame, so renaming it breaks the animation.
        fun setDis(dis: Float) {
            this.dis = dis
            invalidate()
        }

        // The animator is configured on each start as a linear 0→1 sweep of 2 seconds. RESTART
        // repeats it from 0 until stop cancels it.
        fun start() {
            animation.setPropertyName("dis")
            animation.setDuration(2000)
            animation.setRepeatMode(ObjectAnimator.RESTART)
            animation.setRepeatCount(ObjectAnimator.INFINITE)
            animation.setTarget(this)
            animation.setInterpolator(LinearInterpolator())
            animation.setFloatValues(0f, 1f)
            animation.start()
        }

        fun stop() {
            animation.cancel()
        }

        init {
            var paint: Paint = Paint()
            paint.setStyle(Paint.Style.STROKE)
            paint.setColor(-0x1)
            paint.setStrokeWidth(lineWidth)
            paint.setStrokeCap(Paint.Cap.ROUND)
            paint.setAntiAlias(true)
            widthPaint = paint
            heightPaint = Paint(widthPaint)
            // clearPaint copies the stroke width but uses BUTT caps, so each erase covers exactly
            // lineWidth along the edge.
            paint = Paint(widthPaint)
            paint.setStrokeCap(Paint.Cap.BUTT)
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
            // The CLEAR xfermode relies on the software layer. There the view draws into its own
            // bitmap, so the CLEAR strokes erase only pixels this view drew.
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            clearPaint = paint
        }
    }

    /**
     * Point动画
     */
    private inner class PointHelper {
        private val MIN_RADIUS = 1.5f

        private val MAX_RADIUS = 3f

        /**
         * This holds the animated value in 0..255, set through setAlpha. It belongs to this
         * helper, not to the View's own alpha.
         */
        private var alpha = 0

        private var mRect: Rect = Rect()

        private var mRandom = Random()

        private var mCircles: MutableList<Circle> = ArrayList()

        private var mPaint: Paint

        private val animation = ObjectAnimator()

        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            mRect.set(0, 0, w, h)
            // Dots are placed only inside the view shrunk by 50 scaled units on each side.
            val xInset = PxScaleCore.getScaleWidth(50)
            val yInset = PxScaleCore.getScaleHeight(50)
            mRect.inset(xInset, yInset)
            // Every size change regenerates the dots at random, so their layout is not kept across
            // resizes.
            mCircles.clear()
            val minRadius = PxScaleCore.getScaleWidthFloat(MIN_RADIUS)
            val maxRadius = PxScaleCore.getScaleWidthFloat(MAX_RADIUS)
            // The loop runs count + 1 times. For example, an inner width of 300 with a scaled
            // maxRadius of 3 gives count 50 and 51 dots.
            val count = (mRect.width() / maxRadius / 2).toInt()
            for (i in 0..count) {
                // The radius is the sum of three random parts: a fraction in [0, 1), an integer
                // below the scaled minimum radius, and an integer below the scaled gap between the
                // two limits.
                val radius =
                    mRandom.nextFloat() + mRandom.nextInt(minRadius.toInt()) + mRandom.nextInt((maxRadius - minRadius).toInt())
                val cX = mRandom.nextInt(mRect.width()).toFloat() + mRect.left
                val cY = mRandom.nextInt(mRect.height()).toFloat() + mRect.top
                // This start offset in 0..254 gives each dot its own phase in the shared fade.
                val startAlpha = mRandom.nextInt(255)
                val circle = Circle(radius, cX, cY, startAlpha)
                mCircles.add(circle)
            }
        }

        fun onDraw(canvas: Canvas) {
            for (circle in mCircles) {
                // With alpha in 0..255 and startAlpha in 0..254, the result stays in 0..255. For
                // example, startAlpha 100 gives 155 at alpha 0, 0 at alpha 155 and 100 at alpha
                // 255, so each dot fades out and back in at its own point in the cycle.
                val pAlpha = abs(alpha + circle.startAlpha - 255)
                mPaint.setARGB(pAlpha, 255, 255, 255)
                canvas.drawCircle(circle.mCx, circle.mCy, circle.mRadius, mPaint)
            }
        }

        /**
         * The animator calls this by reflection for the property "alpha" on each frame.
         */
        fun setAlpha(alpha: Int) {
            this.alpha = alpha
            invalidate()
        }

        /**
         * REVERSE makes the value run 0→255 and then 255→0, each pass lasting 2 seconds, so the
         * fade has no jumps.
         */
        fun start() {
            animation.setPropertyName("alpha")
            animation.setDuration(2000)
            animation.setRepeatMode(ObjectAnimator.REVERSE)
            animation.setRepeatCount(ObjectAnimator.INFINITE)
            animation.setTarget(this)
            animation.setIntValues(0, 255)
            animation.start()
        }

        fun stop() {
            animation.cancel()
        }

        init {
            mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            mPaint.setColor(-0x1)
            mPaint.setStyle(Paint.Style.FILL)
        }
    }

    /**
     * Each instance is one dot: its radius, centre and fade offset, fixed once created in
     * onSizeChanged.
     */
    private data class Circle(
        var mRadius: Float = 5f,
        var mCx: Float = 5f,
        var mCy: Float = 5f,
        var startAlpha: Int = 0
    )
}
