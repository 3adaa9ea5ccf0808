package com.lorvavik.jx.lib.widget.progressbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** Horizontal progress bar from 0 to 100 (the force-update dialog's download progress). */
class MyProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {
    init {
        // Callers set progress as a percent, and 100 fills the bar.
        max = 100
    }
}
