/*
 * Snaps the rectDst passed in, in place, to a found intersection point: LEFT or RIGHT moves the
 * right edge to the point's x, TOP or BOTTOM moves the bottom edge to its y, and any other area
 * changes nothing.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.PointF
import android.graphics.RectF
import com.lorvavik.jx.ocr.util.OcrRectMarker.Area

/**
 * 根据最近交点所在区域调整rectDst：左右区域时更新右边界，上下区域时更新下边界
 */
internal class AdjustBoundsAlpha22(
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
            Area.TOP -> {
                // Same guard vertically, so bottom only moves to a y strictly below top.
                if (nearestIntersectionPoint.y > rectDst.top) {
                    rectDst.bottom = nearestIntersectionPoint.y
                }
            }
            Area.BOTTOM -> {
                if (nearestIntersectionPoint.y > rectDst.top) {
                    rectDst.bottom = nearestIntersectionPoint.y
                }
            }
            else -> {

            }
        }
    }

}
