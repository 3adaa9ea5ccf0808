/*
 * A play-button image that setFakeLiving hides, makes ignore touches and, when its parent uses
 * margin params, shifts left by a negative 20 dp margin.
 */
package com.lorvavik.jx.lib.media.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView

import com.lorvavik.jx.lib.baseutil.U

class VideoSmallPlayButton(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    var fakeLiving: Boolean = false
        private set

    fun setFakeLiving() {
        fakeLiving = true
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.leftMargin = -U.dp2px(20)
        }
        // The margin change only takes effect after a new layout pass.
        requestLayout()
        // Unlike the seek bar, visibility is not locked, so a later setVisibility call can show it
        // again.
        visibility = INVISIBLE
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (fakeLiving) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }
}
