package com.lorvavik.jx.ocr.view.entry

import android.view.View
import android.view.ViewGroup

/**
 * Only the direct child equal to child is shown, and all others are hidden. A null child hides
 * all. A null or non-ViewGroup receiver does nothing.
 */
fun View?.visibleSingleChild(child: View?) {
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).visibility = if (getChildAt(i) == child) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}

/** The same with the parent as first argument (the form the record photo grid calls). */
@JvmName("visibleSingleChildOf")
fun visibleSingleChild(parent: View?, child: View?) = parent.visibleSingleChild(child)
