/*
 * Moves rectDst's top edge, in place, to the point's y when the area is TOP or BOTTOM; LEFT, RIGHT
 * and any other area leave rectDst unchanged.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.PointF
import android.graphics.RectF
import com.lorvavik.jx.ocr.util.OcrRectMarker.Area

/**
 * 根据最近交点所在区域调整rectDst：上下区域时更新上边界
 */
internal class AdjustBoundsAlpha6(
    private val rectDst: RectF,
) : (PointF, OcrRectMarker.Area) -> Unit {

    override fun invoke(nearestIntersectionPoint: PointF, areaOnIntersectionRect: Area) {
        when (areaOnIntersectionRect) {
            Area.TOP -> {
                // Strict check keeps height positive: with bottom 80, y 40 gives top 40, while y
                // 80 or 90 is ignored.
                if (nearestIntersectionPoint.y < rectDst.bottom) {
                    rectDst.top = nearestIntersectionPoint.y
                }
            }
            Area.BOTTOM -> {
                if (nearestIntersectionPoint.y < rectDst.bottom) {
                    rectDst.top = nearestIntersectionPoint.y
                }
            }
            else -> {

            }
        }
    }

}
