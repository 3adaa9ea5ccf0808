/*
 * Snaps the rectDst passed in, in place, to a found intersection point: LEFT or RIGHT moves the
 * left edge to the point's x, TOP or BOTTOM moves the bottom edge to its y, and any other area
 * changes nothing.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.PointF
import android.graphics.RectF
import com.lorvavik.jx.ocr.util.OcrRectMarker.Area

/**
 * 根据最近交点所在区域调整rectDst：左右区域时更新左边界，上下区域时更新下边界
 */
internal class AdjustBoundsAlpha32(
    private val rectDst: RectF,
) : (PointF, OcrRectMarker.Area) -> Unit {

    override fun invoke(nearestIntersectionPoint: PointF, areaOnIntersectionRect: Area) {
        when (areaOnIntersectionRect) {
            Area.LEFT -> {
                // Left moves only while it stays strictly below right, keeping width positive:
                // with right 50, x 20 gives left 20.
                if (nearestIntersectionPoint.x < rectDst.right) {
                    rectDst.left = nearestIntersectionPoint.x
                }
            }
            Area.RIGHT -> {
                if (nearestIntersectionPoint.x < rectDst.right) {
                    rectDst.left = nearestIntersectionPoint.x
                }
            }
            Area.TOP -> {
                // Bottom moves only past top: with top 10, y 60 gives bottom 60, while y 10 is
                // ignored.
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
