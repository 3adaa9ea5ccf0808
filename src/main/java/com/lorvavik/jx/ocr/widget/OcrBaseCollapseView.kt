/*
 * Base layout for a panel with a head area and a footer that slides out of sight. It does this by
 * shifting the whole view down by translationY in proportion to a collapse progress from 0 to 100.
 * Subclasses fill the head and footer containers and receive progress callbacks. State changes go
 * through collapseFooter, which either jumps to the end value or runs an ObjectAnimator that calls
 * setFooterCollapseProgress on each frame. Taps on the expand icon toggle the state, and vertical
 * flings on the head row or footer collapse or expand it.
 */
package com.lorvavik.jx.ocr.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.GestureDetectorCompat

import com.lorvavik.jx.ocr.R
import com.lorvavik.phone.bridge.internal.setOnClickListener2

abstract class OcrBaseCollapseView : FrameLayout {

    private val animation = ObjectAnimator()
    private var isFooterCollapse = false
    private var footerCollapseProgress = 0 //0:完全展开, 100:完全收起
    private var headHeight = 0
    /**
     * Read once from the inflated layout params and used as the slide distance in pixels at
     * progress 100, so the footer container needs a fixed height; MATCH_PARENT or WRAP_CONTENT
     * would give a negative value.
     */
    private var footerHeight = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.ocr_layout_expand_view_base, this, true)

        val flHead = findViewById<FrameLayout>(R.id.fl_head_container)
        headHeight = flHead.layoutParams.height

        val flFooter = findViewById<FrameLayout>(R.id.fl_footer_container)
        footerHeight = flFooter.layoutParams.height

        // The view starts collapsed without animation: isFooterCollapse is still false here, so
        // the guard in collapseFooter passes and progress jumps to 100, moving the view down by
        // footerHeight.
        collapseFooter(true, false)

        val ivExpand = findViewById<ImageView>(R.id.iv_expand)
        // Each tap toggles between the two states with animation.
        ivExpand.setOnClickListener2 { collapseFooter(!isFooterCollapse, true) }

        // 消费底部区域的点击，不向下层传递
        findViewById<FrameLayout>(R.id.fl_footer_container).setOnClickListener { }

        initGestureDetector()
    }

    protected fun getHeadContainer(): FrameLayout = findViewById(R.id.fl_head_container)

    protected fun getFooterContainer(): FrameLayout = findViewById(R.id.fl_footer_container)

    protected fun addHead(view: View) {
        val flHead = findViewById<FrameLayout>(R.id.fl_head_container)
        flHead.addView(view)
    }

    protected fun addFooter(view: View) {
        val flFooter = findViewById<FrameLayout>(R.id.fl_footer_container)
        flFooter.addView(view)
    }

    private fun initGestureDetector() {

        var hasFling = false
        // Captured once per gesture on down, so a fling is judged by where the view was when the
        // finger landed, not by where it is during the fling.
        var isFooterCollapseState = false

        val gestureDetector = GestureDetectorCompat(
            context,
            object : GestureDetector.SimpleOnGestureListener() {

                override fun onDown(e: MotionEvent): Boolean {
                    hasFling = false
                    // footerHeight / 2 is integer division: with footerHeight 301, a translation
                    // of more than 150 px counts as collapsed.
                    isFooterCollapseState = translationY > footerHeight / 2
                    return true
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    velocityX: Float,
                    velocityY: Float,
                ): Boolean {
                    // Only one fling may change the state per gesture; hasFling is cleared again
                    // on the next down.
                    if (hasFling) return true

                    if (isFooterCollapseState) {
                        if (velocityY < 0) {
                            val configuration = ViewConfiguration.get(context)
                            // An upward fling has a negative velocityY, and its speed must exceed
                            // twice the platform's scaled minimum fling velocity to expand the
                            // footer.
                            if (-velocityY > configuration.scaledMinimumFlingVelocity * 2) {
                                hasFling = true
                                collapseFooter(false, true)
                                return true
                            }
                        }
                    } else {
                        if (velocityY > 0) {
                            val configuration = ViewConfiguration.get(context)
                            // A downward fling must pass the same doubled threshold to collapse
                            // the footer.
                            if (velocityY > configuration.scaledMinimumFlingVelocity * 2) {
                                hasFling = true
                                collapseFooter(true, true)
                                return true
                            }
                        }
                    }
                    // Slow flings and flings in the wrong direction leave the state unchanged.
                    return false
                }
            })
        val llHead = findViewById<LinearLayout>(R.id.ll_head)
        // Both touch listeners return the detector's result, and onDown returns true, so a down on
        // the head row or footer is consumed here and the rest of that gesture reaches the
        // detector.
        llHead.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        val flFooter = findViewById<FrameLayout>(R.id.fl_footer_container)
        flFooter.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    }

    /**
     * Called before the flag changes, so isFooterCollapse() still returns the old state inside
     * this callback.
     */
    open fun onFooterCollapse(isCollapse: Boolean) {}

    /**
     * Called on every progress step; isCollapsing is the target state, which is set before any
     * animation starts.
     */
    abstract fun onFooterCollapseProgress(isCollapsing: Boolean, footerCollapseProgress: Int)

    /**
     * 由 ObjectAnimator 通过属性名 footerCollapseProgress 驱动
     */
    fun setFooterCollapseProgress(footerCollapseProgress: Int) {
        this.footerCollapseProgress = footerCollapseProgress
        // For example, footerHeight 300 and progress 40 shift the view down 120 px.
        translationY = footerHeight.toFloat() * footerCollapseProgress / 100f
        onFooterCollapseProgress(isFooterCollapse, footerCollapseProgress)
    }

    /**
     * @param isCollapse true:折叠 false:展开
     */
    fun collapseFooter(isCollapse: Boolean, byAnimator: Boolean) {
        // A request for the current state does nothing, so an animation already heading to that
        // state is not restarted.
        if (isFooterCollapse == isCollapse) return
        onFooterCollapse(isCollapse)
        isFooterCollapse = isCollapse
        // Cancelling first stops the old animation from writing progress, so the new one starts
        // from the current value without a competing update.
        animation.cancel()
        if (byAnimator.not()) {
            if (isCollapse) {
                setFooterCollapseProgress(100)
            } else {
                setFooterCollapseProgress(0)
            }
        } else {
            if (isCollapse) {
                // ObjectAnimator finds the setter setFooterCollapseProgress from this name, so
                // renaming either one breaks the animation.
                animation.propertyName = "footerCollapseProgress"
                animation.duration = 200
                animation.setTarget(this)
                // Starting from the current progress lets a reversal continue smoothly: collapsing
                // from 30 animates 30 to 100 over the full 200 ms.
                animation.setIntValues(footerCollapseProgress, 100)

                // The slide starts slow when collapsing; expanding below uses a decelerating
                // curve, so it ends slow instead.
                animation.interpolator = AccelerateInterpolator()
                animation.start()
            } else {
                animation.propertyName = "footerCollapseProgress"
                animation.duration = 200
                animation.setTarget(this)
                animation.setIntValues(footerCollapseProgress, 0)

                animation.interpolator = DecelerateInterpolator()
                animation.start()
            }
        }
    }

    fun isFooterCollapse(): Boolean = isFooterCollapse

}
