/*
 * Moves rectDst's right edge, in place, to the point's x when the area is LEFT or RIGHT; TOP,
 * BOTTOM and any other area leave rectDst unchanged.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.PointF
import android.graphics.RectF
import com.lorvavik.jx.ocr.util.OcrRectMarker.Area

/**
 * 根据最近交点所在区域调整rectDst：左右区域时更新右边界
 */
internal class AdjustBoundsAlpha9(
    private val rectDst: RectF,
) : (PointF, OcrRectMarker.Area) -> Unit {

    override fun invoke(nearestIntersectionPoint: PointF, areaOnIntersectionRect: Area) {
        when (areaOnIntersectionRect) {
            Area.LEFT -> {
                // Strict check keeps width positive: with left 10, x 30 gives right 30, while x 10
                // or 5 is ignored.
                if (nearestIntersectionPoint.x > rectDst.left) {
                    rectDst.right = nearestIntersectionPoint.x
                }
            }
            Area.RIGHT -> {
                if (nearestIntersectionPoint.x > rectDst.left) {
                    rectDst.right = nearestIntersectionPoint.x
                }
            }
            else -> {

            }
        }
    }
}
