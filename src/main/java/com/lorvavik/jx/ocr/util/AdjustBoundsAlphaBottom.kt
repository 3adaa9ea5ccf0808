/*
 * Edits rectDst in place: for a TOP or BOTTOM area it moves the bottom edge to the intersection
 * point's y, and it ignores every other area.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.PointF
import android.graphics.RectF

internal class AdjustBoundsAlphaBottom(private val rectDst: RectF) : (PointF,
                                                                      OcrRectMarker.Area) -> Unit {
    override fun invoke(nearestIntersectionPoint: PointF, areaOnIntersectionRect: OcrRectMarker.Area) {
        when (areaOnIntersectionRect) {
            OcrRectMarker.Area.TOP, OcrRectMarker.Area.BOTTOM -> {
                // A y at or above top is dropped, so bottom stays below top: with top 10, y 40
                // sets bottom 40, while y 5 changes nothing.
                if (nearestIntersectionPoint.y > rectDst.top) {
                    rectDst.bottom = nearestIntersectionPoint.y
                }
            }
            else -> {
            }
        }
    }
}
