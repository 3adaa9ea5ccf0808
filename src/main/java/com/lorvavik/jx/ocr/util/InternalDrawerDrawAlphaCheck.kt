/*
 * Accepts a point only when neither coordinate is infinite or exactly zero; NaN passes.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.PointF

internal object InternalDrawerDrawAlphaCheck : (PointF) -> Boolean {
    override fun invoke(point: PointF) = !point.x.isInfinite() && !point.y.isInfinite() && 0f !=
            point.x && 0f != point.y
}
