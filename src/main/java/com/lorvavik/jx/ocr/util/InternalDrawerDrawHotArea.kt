/*
 * Draws corner brackets around rect on canvas, one horizontal and one vertical line of length
 * hotAreaLength at each corner, stroked with the paint given to invoke. It works in the drawer's
 * shared drawRect, so that rectangle's previous contents are overwritten on each call.
 */
package com.lorvavik.jx.ocr.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

internal class InternalDrawerDrawHotArea(private val drawer: OcrRectMarker.InternalDrawer,
                                         private val rect: RectF,
                                         private val canvas: Canvas,
                                         private val hotAreaLength: Float) : (Paint) -> Unit {
    override fun invoke(paint: Paint) {
        drawer.drawRect.set(rect)
        val delta = paint.strokeWidth / 2
        // Insetting by half the stroke width keeps the stroke inside rect's outline: with
        // strokeWidth 4 and rect.left 0, the lines are centered at x 2 and reach out to x 0.
        drawer.drawRect.inset(delta, delta)
        val left = drawer.drawRect.left
        val top = drawer.drawRect.top
        val right = drawer.drawRect.right
        val bottom = drawer.drawRect.bottom

        // Each line starts delta past the corner so it covers the other line's outer half and the
        // corner is closed.
        canvas.drawLine(left - delta, top, left + hotAreaLength, top,
                paint)//左上横
        canvas.drawLine(left, top - delta, left, top + hotAreaLength, paint)//左上竖

        canvas.drawLine(right + delta, top, right - hotAreaLength, top,
                paint)//右上横
        canvas.drawLine(right, top - delta, right, top + hotAreaLength,
                paint)//右上竖

        canvas.drawLine(left - delta, bottom, left + hotAreaLength,
                bottom, paint)//左下横
        canvas.drawLine(left, bottom + delta, left, bottom - hotAreaLength,
                paint)//左下竖

        canvas.drawLine(right + delta, bottom, right - hotAreaLength,
                bottom, paint)//右下横
        canvas.drawLine(right, bottom + delta, right, bottom - hotAreaLength, paint)//右下竖
    }
}
