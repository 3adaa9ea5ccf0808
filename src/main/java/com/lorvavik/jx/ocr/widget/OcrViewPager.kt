/*
 * A ViewPager that lets the user page by touch only after setScroll(true). It reports confirmed
 * single taps at positions relative to its size and turns scroll-state changes into callbacks for
 * the start and end of a drag. The registration methods store the callbacks, which stay null until
 * set, and events with no callback are dropped.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class OcrViewPager : ViewPager{

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs) {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                // The dragging flag makes a drag report its start once and its end only at the
                // next IDLE. A page change through setCurrentItem never enters DRAGGING, so it
                // reports nothing.
                if (state == SCROLL_STATE_DRAGGING && !dragging) {
                    dragging = true
                    dragStartItem = currentItem
                    onStartScrollPage?.invoke(true)
                } else if (state == SCROLL_STATE_IDLE && dragging) {
                    dragging = false
                    // Whether the page changed is decided by comparing the current item with the
                    // one saved when the drag began.
                    if (currentItem == dragStartItem) {
                        onNoChangePageAfterScrolled?.invoke(currentItem, true)
                    } else {
                        onChangePageAfterScrolled?.invoke(currentItem, true)
                    }
                }
            }
        })
    }

    private var dragging = false
    private var dragStartItem = 0
    private var onSingleTapConfirmed: ((x: Float, y: Float) -> Unit)? = null
    private var onStartScrollPage: ((dragToOtherPage: Boolean) -> Unit)? = null
    private var onNoChangePageAfterScrolled: ((index: Int, dragToOtherPage: Boolean) -> Unit)? = null
    private var onChangePageAfterScrolled: ((index: Int, dragToOtherPage: Boolean) -> Unit)? = null

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // The zero-size guard is there because x and y are divided by the width and height.
            if (width > 0 && height > 0) onSingleTapConfirmed?.invoke(e.x / width, e.y / height)
            return false
        }
    })

    /** Every touch is watched for a single tap, whichever child then takes it. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector is fed here, before the children and onTouchEvent, so taps are still seen
        // while scrolling is off and onTouchEvent returns false.
        tapDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /** A confirmed single tap, at fractions of the pager's width and height (0.5, 0.5 = centre). */
    fun onSingleTapConfirmed(block: (x: Float, y: Float) -> Unit) {
        onSingleTapConfirmed = block
    }

    /** A drag by the user starts (the argument is then true). */
    fun onStartScrollPage(block: (dragToOtherPage: Boolean) -> Unit) {
        onStartScrollPage = block
    }

    /** The drag ended back on the page it started from. */
    fun onNoChangePageAfterScrolled(block: (index: Int, dragToOtherPage: Boolean) -> Unit) {
        onNoChangePageAfterScrolled = block
    }

    /** The drag ended on another page (index). */
    fun onChangePageAfterScrolled(block: (index: Int, dragToOtherPage: Boolean) -> Unit) {
        onChangePageAfterScrolled = block
    }

    /**
     * While scrolling is off, the pager never intercepts, so children receive every touch, and
     * onTouchEvent does not consume them either.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll){
            super.onInterceptTouchEvent(ev)
        }else{
            false
        }
    }

    /**
     * This starts false, so a new pager cannot be swiped until setScroll(true) is called.
     */
    private var isScroll : Boolean = false
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll){
            super.onTouchEvent(ev)
        }else{
            false
        }
    }

    fun setScroll(scroll: Boolean){
        this.isScroll = scroll
    }

    fun isScroll() : Boolean{
        return isScroll
    }

}
