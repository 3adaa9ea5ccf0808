/*
 * Shows strings one at a time in a FrameLayout and rolls each up to the next, using two TextViews
 * that swap roles. start() puts the first message in messageText1 and, only when there are two or
 * more messages, runs a practically endless CountDownTimer that ticks every 3500 ms. Each tick
 * that pause or a stale timer does not skip calls onTickEvent. It places the other TextView below
 * the current one, animates both upward over 500 ms, then removes the old view and advances
 * currentIndex. stop() clears running so late callbacks return early, cancels the animator and
 * timer, and resets both views.
 */
package com.lorvavik.magic.sdk.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import com.lorvavik.magic.sdk.R
import com.lorvavik.phone.bridge.internal.cancel2

class NoticeMessageMarquee2(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    // 两个绝对居中的文本
    private val messageText1: TextView
    /**
     * The child in messageContent is the current view; the other is filled with the next message
     * and added below it on each tick.
     */
    private val messageText2: TextView

    private var running: Boolean = false
    private var currentIndex = 0
    private var timer: CountDownTimer? = null
    private val messageList = mutableListOf<String>()
    private var rollAnimator: ValueAnimator? = null
    /**
     * Only makes ticks return early; the timer keeps counting, so after resume() the next tick
     * rolls from the same currentIndex.
     */
    private var pause: Boolean = false

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.magic_sdk_layout_notice_marquee2, this, true)
        messageText1 = findViewById(R.id.messageText1)
        messageText2 = findViewById(R.id.messageText2)
        // Children are removed up front so the container holds only what start() and onTickEvent
        // add.
        findViewById<FrameLayout>(R.id.messageContent).removeAllViews()
    }

    /**
     * Wraps after the last entry: with three messages, index 2 is followed by 0.
     */
    private fun getNextIndex(): Int {
        return if (currentIndex + 1 >= messageList.size) {
            0
        } else {
            currentIndex + 1
        }
    }

    fun set(list: List<String>) {
        stop()
        messageList.clear()
        messageList.addAll(list)
    }

    fun start() {
        stop()
        if (messageList.isEmpty()) {
            return
        }
        running = true
        pause = false

        messageText1.text = messageList.getOrNull(0)
        findViewById<FrameLayout>(R.id.messageContent).addView(messageText1)

        if (messageList.size > 1) {
            var first = true
            // Long.MAX_VALUE keeps onFinish practically unreachable; the interval is 1000 * 3 +
            // 500 = 3500 ms.
            timer = object : CountDownTimer(Long.MAX_VALUE, 1000L * 3 + 500) {
                override fun onTick(millisUntilFinished: Long) {
                    // The identity check drops ticks from a timer that stop() has already
                    // replaced.
                    if (!running || this@NoticeMessageMarquee2.timer != this || pause) {
                        return
                    }
                    // 第一次 tick 是启动时立即触发的, 跳过
                    if (first) {
                        first = false
                        return
                    }
                    onTickEvent()
                }

                override fun onFinish() {}
            }
            timer?.start()
        }
    }

    fun pause() {
        pause = true
    }

    fun resume() {
        pause = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A timer held back while detached picks up again once the view is shown.
        timer?.cancel()
        timer?.start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    fun stop() {
        running = false
        pause = false
        // running is cleared above, so callbacks fired during cancellation return without touching
        // views; the translations are therefore reset by hand below.
        rollAnimator.cancel2()
        rollAnimator = null
        timer?.cancel()
        timer = null
        currentIndex = 0
        messageText1.translationY = 0f
        messageText2.translationY = 0f
        findViewById<FrameLayout>(R.id.messageContent)?.removeAllViews()
    }

    private fun onTickEvent() {
        // 前一个动画没结束, 或子 view 数量不为 1 时, 取消一下
        if (rollAnimator?.isRunning == true) {
            rollAnimator.cancel2()
        } else if (findViewById<FrameLayout>(R.id.messageContent).childCount != 1) {
            rollAnimator.cancel2()
        }
        // Child 0 is the view already showing, since the next view is always appended after it.
        val currentText =
            findViewById<FrameLayout>(R.id.messageContent).getChildAt(0) as TextView
        val nextText = if (currentText == messageText1) messageText2 else messageText1

        nextText.text = messageList[getNextIndex()]
        val textBounds = Rect()
        // One glyph's bounds serve as the single-line height estimate.
        nextText.paint.getTextBounds("呵", 0, 1, textBounds)
        var textBoundsHeight = textBounds.height()
        val currentTextHeight = currentText.measuredHeight
        val currentTextWidth = currentText.measuredWidth
        // The next message counts as one line if its text width fits in the current view's
        // measured width, otherwise as two lines plus lineSpacingExtra.
        if (nextText.paint.measureText(nextText.text, 0, nextText.text.length) <= currentTextWidth) {
            // 单行
        } else {
            // 估摸着是多行的状态
            // 两倍单行高度 + 额外的行距
            textBoundsHeight = textBoundsHeight * 2 + nextText.lineSpacingExtra.toInt() * 1
        }
        // 下一条文本的起始位移, 额外下移 2dp
        val textTranslationY = textBoundsHeight - (textBoundsHeight - currentTextHeight) / 2 +
                2 * resources.displayMetrics.density
        // With glyph height 40, current height 50 and density 2: 40 - (40 - 50) / 2 + 4 = 49 px
        // below.
        nextText.translationY = textTranslationY.toFloat()
        findViewById<FrameLayout>(R.id.messageContent).addView(nextText)

        // 当前文本滚出的目标位移
        val currentTranslationY = currentText.bottom * -1f

        // At progress 0 the next view sits at its start offset; at 1 it rests at 0 and the current
        // view is at its exit offset.
        val onAnimationProgress = { progress: Float ->
            currentText.translationY = currentTranslationY * progress
            nextText.translationY = textTranslationY * (1 - progress)
        }
        val onAnimEnd: () -> Unit = {
            // c 从组件树上移除
            findViewById<FrameLayout>(R.id.messageContent).removeView(currentText)
            // c 重置位置
            currentText.translationY = 0f
            currentText.text = ""
            // n 成为 c
            currentIndex = getNextIndex()
        }
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            interpolator = DecelerateInterpolator(1.2f)
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    // A frame arriving after stop() must not move views that stop() has reset.
                    if (!running) {
                        return
                    }
                    val animateProgress = animator.animatedValue as Float
                    onAnimationProgress.invoke(animateProgress)
                }
            })
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The index advances only when a roll ends while running, so a stopped roll
                    // leaves currentIndex at stop()'s 0.
                    if (!running) {
                        return
                    }
                    onAnimEnd()
                }
            })
        }
        animator.start()
        rollAnimator = animator
    }
}
