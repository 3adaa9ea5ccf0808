/*
 * Converts dp to pixels by screen density, adding 0.5 to round.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context

fun Context.dp2px(dp: Int): Int {
    return (resources.displayMetrics.density * dp + 0.5f).toInt()
}
