package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * Holds the empty and error states of a magic-mirror list page, so they scroll with the
 * collapsing header like the list does.
 */
class CustomNestedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr)
