/*
 * Cycles a list of strings through one LinearLayout: each message becomes a single-line TextView
 * as wide as its measured text, slides in from the right edge, holds, then slides out to the left.
 * start() attaches the current child and posts the first run so the container already has a width.
 * When each AnimatorSet ends, it advances the index (wrapping to 0), attaches the next child and
 * posts the next run. The running flag guards every posted callback, and stop() drops the
 * listeners before cancelling so no further cycle is scheduled.
 */
package com.lorvavik.magic.sdk.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvavik.magic.sdk.R

/**
 * 系统公告消息跑马灯
 */
@Deprecated("白写了, 交互不是这样, 留着当纪念")
class NoticeMessageMarquee(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    /**
     * Kept so stop() can detach this cycle's listeners and cancel it.
     */
    private var animator: AnimatorSet? = null
    private var running: Boolean = false
    private var currentAnimIndex: Int = 0

    private val marqueeList: ArrayList<String> = ArrayList(4)

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.magic_sdk_layout_notice_marquee, this, true)
    }

    /**
     * Stopping first resets the index and cancels any cycle, so no callback reads the new list
     * with an old index; start() must be called again afterwards.
     */
    fun set(list: List<String>) {
        stop()
        marqueeList.clear()
        marqueeList.addAll(list)
    }

    fun start() {
        stop()
        running = true

        attachCurrentChild()

        // The first run is posted so it reads messageContent's width after layout; a stop() before
        // then clears running and the run is skipped.
        post {
            if (running) {
                startMarquee()
            }
        }
    }

    fun stop() {
        running = false
        // Listeners are removed before cancel() because cancelling dispatches onAnimationEnd,
        // which would otherwise attach and post the next message.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
        currentAnimIndex = 0
        findViewById<LinearLayout>(R.id.messageContent).removeAllViews()
    }

    private fun startMarquee() {
        if (marqueeList.isEmpty()) {
            return
        }

        val messageText: View? = findViewById<LinearLayout>(R.id.messageContent)
            .getChildAt(0)
        // The width comes from the layout params set in getMessageTextView, not from layout; it is
        // 0 when no child was attached for a blank entry.
        val messageTextWidth = messageText?.layoutParams?.width?.toFloat() ?: 0f
        val messageContent = findViewById<LinearLayout>(R.id.messageContent)
        val messageContentWidth = messageContent.width.toFloat()

        // 从右侧滚入
        val anim1 = ValueAnimator.ofFloat(messageContentWidth, 0f).apply {
            interpolator = LinearInterpolator()
            addUpdateListener { messageText?.translationX = it.animatedValue as Float }
            duration = 4000
        }
        // 停留
        val anim2 = ValueAnimator.ofInt(0, 0).apply {
            duration = 2000
        }
        // 以相同速度向左滚出
        val anim3 = ValueAnimator.ofFloat(0f, messageTextWidth * -1).apply {
            interpolator = LinearInterpolator()
            addUpdateListener { messageText?.translationX = it.animatedValue as Float }
            // Exit speed matches entry speed: a 400 px container and 200 px text give 4000 / 400 *
            // 200 = 2000 ms.
            duration = (anim1.duration / messageContentWidth * messageTextWidth).toLong()
        }
        val set = AnimatorSet()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The child was added at alpha 0 so it stays hidden at translationX 0 until the
                // set begins.
                messageText?.alpha = 1f
            }

            override fun onAnimationEnd(animation: Animator) {
                if (running && marqueeList.isNotEmpty()) {
                    // With three messages the index runs 0, 1, 2, 0.
                    currentAnimIndex++
                    if (currentAnimIndex >= marqueeList.size) {
                        currentAnimIndex = 0
                    }
                    attachCurrentChild()
                    post {
                        if (running) {
                            startMarquee()
                        }
                    }
                }
            }
        })
        set.playSequentially(
            anim1, anim2, anim3
        )
        set.start()
        animator = set
    }

    private fun attachCurrentChild() {
        findViewById<LinearLayout>(R.id.messageContent).removeAllViews()
        // The container is cleared before the checks, so a blank entry shows nothing but still
        // runs a cycle of 4000 + 2000 + 0 ms, about 6 s of empty space.
        val currentMessage = marqueeList.getOrNull(currentAnimIndex)
        if (!running) {
            return
        }
        if (currentMessage.isNullOrBlank()) {
            return
        }
        findViewById<LinearLayout>(R.id.messageContent)
            .addView(
                getMessageTextView(currentMessage).apply {
                    alpha = 0f
                }
            )
    }

    private fun getMessageTextView(text: String): TextView {
        return TextView(context).apply {
            textSize = 14f
            setTextColor(Color.parseColor("#999999"))
            setSingleLine()
            // An explicit text-width width keeps the single line from being fitted to the
            // container and lets startMarquee read it back.
            layoutParams = LayoutParams(
                paint.measureText(text).toInt(),
                LayoutParams.WRAP_CONTENT
            )
            setText(text)
        }
    }
}
