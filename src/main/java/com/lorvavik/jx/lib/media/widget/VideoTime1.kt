/*
 * A text view that setFakeLiving hides once, with no flag, so later visibility changes still
 * apply.
 */
package com.lorvavik.jx.lib.media.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class VideoTime1(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setFakeLiving() {
        visibility = INVISIBLE
    }
}
