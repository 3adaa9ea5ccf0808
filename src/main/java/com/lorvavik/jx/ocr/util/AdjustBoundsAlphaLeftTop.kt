/*
 * Edits rectDst in place: LEFT or RIGHT moves its left edge to the intersection x, TOP or BOTTOM
 * moves its top edge to the intersection y, and other areas are ignored.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.PointF
import android.graphics.RectF

internal class AdjustBoundsAlphaLeftTop(private val rectDst: RectF) : (PointF, OcrRectMarker.Area) ->
Unit {
    override fun invoke(nearestIntersectionPoint: PointF, areaOnIntersectionRect: OcrRectMarker.Area) {
        when (areaOnIntersectionRect) {
            OcrRectMarker.Area.LEFT, OcrRectMarker.Area.RIGHT -> {
                // With right 100, x 120 leaves left unchanged, so left stays before right.
                if (nearestIntersectionPoint.x < rectDst.right) {
                    rectDst.left = nearestIntersectionPoint.x
                }
            }
            OcrRectMarker.Area.TOP, OcrRectMarker.Area.BOTTOM -> {
                // The same guard on the vertical axis keeps top above bottom.
                if (nearestIntersectionPoint.y < rectDst.bottom) {
                    rectDst.top = nearestIntersectionPoint.y
                }
            }
            else -> {
            }
        }
    }
}
