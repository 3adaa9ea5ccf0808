/*
 * Wraps an intersection callback: when the OcrRectMarker.alphaFeature flag is on, it first stores
 * the point in the shared nearestIntersectionPointForAlphaDraw field, then always forwards point
 * and area unchanged.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.PointF
import android.graphics.RectF
import com.lorvavik.jx.ocr.util.OcrRectMarker.Area

/**
 * lambda表达式的封装。开启alphaFeature时记录最近交点用于绘制，再转交给onFindNearestIntersectionPoint处理。
 */
internal class DoFixIntersectsLambda1(
    private val rectSrc: RectF,
    private val rectDst: RectF,
    private val line: OcrRectMarker.ComputeLineF,
    private val onFindNearestIntersectionPoint: (PointF, Area) -> Unit,
) : (PointF, Area) -> Unit {

    override fun invoke(point: PointF, area: Area) {
        if (OcrRectMarker.alphaFeature) {
            // Stores the same PointF reference, so later changes to that object show in the stored
            // value.
            OcrRectMarker.nearestIntersectionPointForAlphaDraw = point
        }
        onFindNearestIntersectionPoint(point, area)
    }


}
