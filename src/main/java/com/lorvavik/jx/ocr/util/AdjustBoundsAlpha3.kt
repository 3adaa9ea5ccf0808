/*
 * Moves rectDst's left edge, in place, to the point's x when the area is LEFT or RIGHT; every
 * other area, including TOP and BOTTOM, leaves rectDst unchanged.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.PointF
import android.graphics.RectF
import com.lorvavik.jx.ocr.util.OcrRectMarker.Area

/**
 * 根据最近交点所在区域调整rectDst：左右区域时更新左边界
 */
internal class AdjustBoundsAlpha3(
    private val rectDst: RectF,
) : (PointF, OcrRectMarker.Area) -> Unit {

    override fun invoke(nearestIntersectionPoint: PointF, areaOnIntersectionRect: Area) {
        when (areaOnIntersectionRect) {
            Area.LEFT -> {
                // Only a point strictly left of the right edge is taken: with right 50, x 20 gives
                // left 20, while x 50 is ignored.
                if (nearestIntersectionPoint.x < rectDst.right) {
                    rectDst.left = nearestIntersectionPoint.x
                }
            }
            Area.RIGHT -> {
                if (nearestIntersectionPoint.x < rectDst.right) {
                    rectDst.left = nearestIntersectionPoint.x
                }
            }
            else -> {}
        }
    }

}
