/*
 * Draws a loading bar across the view's width that follows a web view's loading progress through
 * two animations. Progress below 80 starts a slow, decelerating fill toward 80% of the width.
 * Progress of 80 or more finishes the bar by filling to full width while fading it out.
 * isStateStart and isStateEnd stop either phase from restarting while it runs, and drawProgress is
 * the width fraction that onDraw paints.
 */
package com.lorvavik.jx.lib.widget.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.lorvavik.jx.lib.widget.BaseWebView
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.SkinResource

class WebViewProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var endAnim: ValueAnimator? = null
    private var normalAnim: ValueAnimator? = null
    private var webView: View? = null
    internal var drawProgress = 0F
    private var isStateStart = false
    private var isStateEnd = false

    /**
     * Fires on every progress report; the state flags turn repeated calls into no-ops.
     */
    private val progressListener: (Int) -> Unit = { progress ->
        if (progress < 80) start() else end()
    }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = SkinResource.getColor(R.string.skin_c1)
        style = Paint.Style.FILL
        strokeCap = Paint.Cap.ROUND
    }

    fun bindWebView(view: BaseWebView) {
        // Binding the same view again is ignored.
        if (webView == view) return
        webView = view
        // Removing before adding keeps the shared listener from being registered twice on one
        // view.
        view.onLoadingProgressListeners.remove(progressListener)
        view.onLoadingProgressListeners.add(progressListener)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With round caps and a stroke as thick as the view, a line at mid-height fills the full
        // height.
        paint.strokeWidth = height.toFloat()
        // For a width of 500 and a drawProgress of 0.4, the bar ends at x = 200.
        val newWidth = width * drawProgress
        canvas.drawLine(0F, height / 2F, newWidth, height / 2F, paint)
    }

    fun start() {
        // Ignored while a start phase is already running.
        if (isStateStart) return

        isStateStart = true
        isStateEnd = false
        drawProgress = 0F

        normalAnim?.cancel2()
        endAnim?.cancel2()

        // Stops any view animation and restores full opacity after a previous fade-out.
        animate().cancel()
        alpha = 1f

        invalidate()

        normalAnim = ValueAnimator.ofFloat(0F, 0.8F).setDuration(4500).apply {
            interpolator = DecelerateInterpolator(1.2f)

            addUpdateListener {
                drawProgress = animatedValue as Float
                invalidate()
            }

            start()
        }
    }

    fun end() {
        // Runs only once per start phase; a finish without an earlier start is ignored.
        if (isStateEnd || !isStateStart) return

        isStateStart = false
        isStateEnd = true

        normalAnim?.cancel2()
        endAnim?.cancel2()

        animate()
            .cancel()

        // Continues from wherever the fill has reached to full width in 400 ms.
        endAnim = ValueAnimator.ofFloat(drawProgress, 1F)
            .setDuration(400)
            .apply {
                addUpdateListener {
                    interpolator = AccelerateInterpolator(1.5f)
                    drawProgress = it.animatedValue as Float
                    // Fades together with the fill: at half the duration alpha is 0.5, and it
                    // reaches 0 at the end.
                    alpha = 1f - it.animatedFraction
                    invalidate()
                }
            }
            .apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        // Clears both flags, so the next progress below 80 can start a new bar.
                        isStateEnd = false
                        isStateStart = false
                    }
                })
            }
            .also { it.start() }
    }
}

/** 移除所有监听后取消动画 */
private fun ValueAnimator.cancel2() {
    // Listeners are removed before cancel, so a canceled endAnim's end callback cannot clear flags
    // that start or end have just set.
    removeAllUpdateListeners()
    removeAllListeners()
    cancel()
}
