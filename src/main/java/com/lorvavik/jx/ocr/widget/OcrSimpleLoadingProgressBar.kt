package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The OCR pages' loading view: an indeterminate spinner, shown and hidden by its page. */
class OcrSimpleLoadingProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    init {
        isIndeterminate = true
    }
}
