/*
 * Switches a container between three status panels for an analysis: analysing, success and
 * failure. Each panel is inflated lazily and reused across calls. updateUI first resets the
 * success panel, then shows the panel for the given status and fills it. On the success panel, a
 * fling on the header or a tap on the combine image slides the panel between a collapsed offset
 * and its laid-out position, while the expand view inside is expanded or collapsed to match.
 * collapseSuccess and expandSuccess are the only places that animate that slide.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
import com.lorvavik.jx.ocr.R

class OcrTeachResultFloatingView(var context: Context, var flContainer: ViewGroup) {

    var TAG = OcrTeachResultFloatingView::class.java.simpleName

    /**
     * Inflated without being attached to the container. Because the same instance is added again
     * on each updateUI call, the container must be emptied before any panel is added.
     */
    val successView by lazy {
        LayoutInflater.from(context).inflate(R.layout.ocr_teach_analyse_success_view, flContainer,false)
    }

    val anasysingView by lazy {
        LayoutInflater.from(context).inflate(R.layout.ocr_teach_anaysing_view, flContainer,false)
    }

    val failedView by lazy {
        LayoutInflater.from(context).inflate(R.layout.ocr_teach_anaysefail_view, flContainer,false)
    }

    /**
     * A status of 0 shows the analysing panel, 1 the success panel and 2 the failure panel with
     * failReason; any other value leaves the container empty. reset runs for every status, so it
     * inflates the success panel even when that panel is not shown.
     */
    fun updateUI(status: Int,failReason: String, instructId: Long, photoId: Long, expand: Boolean = false) {
        reset()
        flContainer.removeAllViews()
        when (status) {
            //分析中
            0 -> {
                Log.d(TAG,"待分析中。。。")
                flContainer.addView(anasysingView)
            }
            //分析成功
            1 -> {
                Log.d(TAG,"分析完成。。。")
                flContainer.addView(successView)
                fillSuccessView(instructId,photoId, expand)
            }
            //分析失败
            2 -> {
                Log.d(TAG,"分析失败原因："+failReason)
                flContainer.addView(failedView)
                updateFailed(failReason)
            }
        }

    }

    /**
     * Returns the success panel to its collapsed position: any running animation stops, the panel
     * shifts down by the expand view's layout height, and the expand view is collapsed and
     * emptied.
     */
    private fun reset() {
        val expandView = successView.findViewById<OcrExpandView>(R.id.expandView)
        successView.animate().cancel()
        successView.translationY = expandView.layoutParams.height.toFloat()
        expandView.collapse()
        expandView.clear()
    }

    private fun fillSuccessView(instructId: Long, photoId: Long, expand: Boolean) {
        val headView = successView.findViewById<LinearLayout>(R.id.ll_headview)
        val ivCombine = successView.findViewById<ImageView>(R.id.iv_combine)
        val expandView = successView.findViewById<OcrExpandView>(R.id.expandView)

        // Both flags are captured by the gesture listener below. processed stops a second expand
        // or collapse within one gesture, and isCollapsed is fixed when the finger goes down.
        var processed = false
        var isCollapsed = false

        val gesturerD = GestureDetectorCompat(headView.context,object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent?): Boolean {
                processed = false
                // The panel counts as collapsed when it is shifted down by more than half the
                // expand view's height. For a 300 px expand view, a translation of 200 counts as
                // collapsed and 100 as expanded.
                isCollapsed = successView.translationY > expandView.height / 2
                return true
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                if (processed) return true
                if (isCollapsed) {
                    //展开的手势
                    if (velocityY < 0) {
                        val conf = ViewConfiguration.get(headView.context)
                        // A fling must be faster than twice the system minimum fling velocity.
                        // With a minimum of 50 px/s, an upward fling needs more than 100 px/s;
                        // slower flings return false and change nothing.
                        if (-velocityY > conf.scaledMinimumFlingVelocity * 2){
                            //可以展开
                            processed = true
                            expandSuccess(expandView, instructId, photoId)
                            return true
                        }
                    }
                } else {
                    //收起的手势
                    if (velocityY > 0) {
                        val conf = ViewConfiguration.get(headView.context)
                        if (velocityY > conf.scaledMinimumFlingVelocity * 2){
                            //可以收起
                            processed = true
                            collapseSuccess(expandView)
                            return true
                        }
                    }
                }
                return false
            }
        })
        // Replaces any listener set by an earlier call and consumes every touch on the header, so
        // the detector sees the whole gesture.
        headView.setOnTouchListener { v, event ->
            gesturerD.onTouchEvent(event)
            true
        }
        // Chooses between expanding and collapsing by the expand view's own state rather than the
        // panel's translation.
        ivCombine.setOnClickListener {
            if (expandView.isExpand()) {
                Log.d(TAG,"点击了onclick事件，准备关闭动画")
                collapseSuccess(expandView)
            } else {
                Log.d(TAG,"点击了onclick事件，开启动画。。。")
                expandSuccess(expandView, instructId, photoId)
            }
        }
        // Opens the panel at once, animating from the collapsed offset that reset set.
        if (expand) {
            expandSuccess(expandView, instructId, photoId)
        }
    }

    //收起
    internal fun collapseSuccess(expandView: OcrExpandView) {
        // Cancelling first makes the new animation start from the current translation instead of
        // competing with one already running. Collapsing slides the panel down by the expand
        // view's measured height over 100 ms.
        successView.animate().cancel()
        successView.animate().translationY(expandView.height.toFloat())
            .setInterpolator(DecelerateInterpolator())
            .setDuration(100)
            .start()
        expandView.collapse()
    }

    //展开
    internal fun expandSuccess(expandView: OcrExpandView,instructId: Long,photoId: Long) {
        successView.animate().cancel()
        // Slides the panel back to its laid-out position over 200 ms, and the expand view is given
        // the instruction and photo ids.
        successView.animate().translationY(0f)
            .setInterpolator(DecelerateInterpolator())
            .setDuration(200)
            .start()
        expandView.expand(instructId,photoId)
    }
    /**
     * Puts the failure message into the failed panel's hint text.
     */
    private fun updateFailed(msg: String) {
        val tvHint = failedView.findViewById<TextView>(R.id.tv_hint)
        tvHint.text = msg
    }


}
