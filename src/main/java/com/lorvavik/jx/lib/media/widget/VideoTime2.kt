/*
 * A text view that stays INVISIBLE after setFakeLiving: the override replaces every later
 * visibility value, including VISIBLE and GONE, so the view keeps its layout space but never
 * shows.
 */
package com.lorvavik.jx.lib.media.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class VideoTime2(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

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
}
