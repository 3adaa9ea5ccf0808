/*
 * A seek bar that setFakeLiving switches into a hidden, inert state: from then on every visibility
 * request is forced to INVISIBLE and touches are refused at dispatch as well as in handling.
 */
package com.lorvavik.jx.lib.media.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

class VideoSeekBar(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {

    /**
     * Only setFakeLiving sets this, and nothing clears it, so the state lasts for the view's life.
     */
    var fakeLiving: Boolean = false
        private set

    fun setFakeLiving() {
        fakeLiving = true
        visibility = INVISIBLE
    }

    override fun setVisibility(visibility: Int) {
        if (fakeLiving) {
            super.setVisibility(INVISIBLE)
        } else {
            super.setVisibility(visibility)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (fakeLiving) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Returning false here means neither this view nor its touch listeners see the event.
        return if (fakeLiving) {
            false
        } else {
            super.dispatchTouchEvent(event)
        }
    }
}
