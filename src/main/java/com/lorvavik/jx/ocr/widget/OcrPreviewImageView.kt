/*
 * Shows an image with a scan strip bitmap in the foreground, which an animator sweeps from above
 * the top edge to below the bottom. The inner helper sizes the strip to the view and draws it
 * after the normal foreground. It moves the strip through the observable dis property, and every
 * change to dis invalidates the view. startScan starts that animation and stopScan cancels it.
 */
package com.lorvavik.jx.ocr.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.lorvavik.jx.ocr.R
import kotlin.properties.Delegates

open class OcrPreviewImageView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var submitScanHelper: SubmitScanHelper = SubmitScanHelper()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        submitScanHelper.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Only a non-null bitmap switches the scale type to FIT_CENTER; null keeps the current one.
     */
    override fun setImageBitmap(bm: Bitmap?) {
        if (bm != null) {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        super.setImageBitmap(bm)
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        submitScanHelper.onDrawForeground(canvas)
    }

    fun startScan() = submitScanHelper.start()

    fun stopScan() = submitScanHelper.stop()

    private inner class SubmitScanHelper {

        // The strip bitmap is decoded once, when the view creates its helper.
        private var bitmap: Bitmap? = BitmapFactory.decodeResource(
            resources,
            R.drawable.ocr_ic_jk_result_scan
        )

        private var mRect: Rect = Rect()
        private var dstRect: Rect = Rect()
        private val animation = ObjectAnimator()

        // Progress from 0 to 1; the animator finds it by the name "dis", through the setter this
        // public var provides.
        var dis: Float by Delegates.observable(0f) { _, _, _ -> invalidate() }

        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            mRect.set(0, 0, w, h)
            // The strip spans the full width and is 60 dp tall; before the first size change both
            // rects are empty.
            dstRect.set(0, 0, mRect.width(), context.dp2px(60))
        }

        fun onDrawForeground(canvas: Canvas) {
            val hCanvas = dstRect.height()
            // Strip top = dis × (view height + strip height) − strip height. For a 400 px view and
            // a 60 px strip, dis 0.5 gives 230 − 60 = 170. Dis 0 puts the strip just above the
            // view and dis 1 puts it just below.
            val dis = dis * (mRect.height() + hCanvas)
            canvas.save()
            canvas.translate(0f, dis)
            canvas.translate(0f, -hCanvas.toFloat())
            canvas.drawBitmap(bitmap!!, null, dstRect, null)
            canvas.restore()
        }

        fun start() {
            animation.apply {
                propertyName = "dis"
                // One sweep takes 2000 ms and restarts from 0 without end.
                duration = 2000
                repeatMode = ObjectAnimator.RESTART
                repeatCount = ObjectAnimator.INFINITE
                target = this@SubmitScanHelper
                setFloatValues(0f, 1f)
            }.start()
        }

        fun stop() {
            animation.cancel()
            // Resetting to 0 moves the strip back above the top edge and, through the observer,
            // redraws.
            dis = 0f
        }

    }
}
