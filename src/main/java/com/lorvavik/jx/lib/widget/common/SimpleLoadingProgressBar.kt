package com.lorvavik.jx.lib.widget.common

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The page's loading view: an indeterminate spinner. */
class SimpleLoadingProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    init {
        // No progress values: it spins until the view is hidden.
        isIndeterminate = true
    }
}
