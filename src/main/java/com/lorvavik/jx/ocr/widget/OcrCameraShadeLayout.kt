/*
 * Draws a camera framing overlay: a 3 by 3 grid of faint white lines, a dashed grey border, and
 * solid white L-shaped brackets at the four corners. All geometry is computed in onSizeChanged and
 * reused by onDraw. onDraw paints the grid, then the border, then the brackets, so the brackets
 * end up on top. Stroke sizes come from PxScaleCore and are fixed at construction.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.lorvavik.jx.ocr.internal.screen.PxScaleCore

class OcrCameraShadeLayout : View {

    /**
     * This is the number of cells per side, so the loop draws rectCount - 1 lines in each
     * direction.
     */
    private val rectCount = 3
    private val lineWidth = PxScaleCore.getScaleWidthFloat(1f)
    private val dashWidth = PxScaleCore.getScaleWidthFloat(2.5f)

    private val line2Width = PxScaleCore.getScaleWidthFloat(2f)
    private val line2Len = PxScaleCore.getScaleWidthFloat(20f)

    private var widthUnit = 0f
    private var heightUnit = 0f
    private val dashRect = RectF()
    private val line2Rect = RectF()
    private val path: Path = Path()

    private val linePaint: Paint

    private val dashPaint: Paint

    private val line2Paint: Paint

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        linePaint = Paint().apply {
            style = Paint.Style.STROKE
            // An alpha of 0.4 times 255 truncates to 102, which gives translucent white grid
            // lines.
            setARGB((0.4 * 255).toInt(), 255, 255, 255)
            strokeWidth = lineWidth
            isAntiAlias = true
        }
        dashPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.parseColor("#D8D8D8")
            strokeWidth = lineWidth
            // The dashes and the gaps between them have the same length, dashWidth, starting at
            // phase 0.
            pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashWidth), 0f)
        }
        line2Paint = Paint().apply {
            style = Paint.Style.STROKE
            setARGB(255, 255, 255, 255)
            strokeWidth = line2Width
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // With w 300 and h 600, the cells are 100 by 200, and the lines sit at x 100 and 200 and
        // at y 200 and 400.
        widthUnit = w.toFloat() / rectCount
        heightUnit = h.toFloat() / rectCount

        // The path is rebuilt from scratch on every size change, so lines from an earlier size do
        // not remain.
        path.reset()
        for (i in 1 until rectCount) {
            val y = heightUnit * i
            val x = widthUnit * i

            path.moveTo(0f, y)
            path.lineTo(width.toFloat(), y)

            path.moveTo(x, 0f)
            path.lineTo(x, height.toFloat())
        }

        val rect = RectF(0f, 0f, w.toFloat(), h.toFloat())
        dashRect.set(rect)
        line2Rect.set(rect)

        val d1 = lineWidth / 2
        // The rectangle is inset by half the stroke width, so the stroke, which is centred on the
        // edge, stays fully inside the view.
        dashRect.inset(d1, d1)

        // For stroke widths of 1 and 2, d1 and d2 are both 0.5, so the corner brackets share the
        // dashed border's centre line and cover it near the corners.
        val d2 = line2Width / 2 - d1
        line2Rect.inset(d2, d2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawPath(path, linePaint)

        canvas.drawRect(dashRect, dashPaint)

        // Each corner gets two strokes of length line2Len that run inward along the two edges from
        // the corner point.
        canvas.drawLine(line2Rect.left, line2Rect.top, line2Rect.left + line2Len, line2Rect.top, line2Paint)
        canvas.drawLine(line2Rect.left, line2Rect.top, line2Rect.left, line2Rect.top + line2Len, line2Paint)

        canvas.drawLine(line2Rect.right, line2Rect.top, line2Rect.right, line2Rect.top + line2Len, line2Paint)
        canvas.drawLine(line2Rect.right, line2Rect.top, line2Rect.right - line2Len, line2Rect.top, line2Paint)

        canvas.drawLine(line2Rect.left, line2Rect.bottom, line2Rect.left + line2Len, line2Rect.bottom, line2Paint)
        canvas.drawLine(line2Rect.left, line2Rect.bottom, line2Rect.left, line2Rect.bottom - line2Len, line2Paint)

        canvas.drawLine(line2Rect.right, line2Rect.bottom, line2Rect.right - line2Len, line2Rect.bottom, line2Paint)
        canvas.drawLine(line2Rect.right, line2Rect.bottom, line2Rect.right, line2Rect.bottom - line2Len, line2Paint)

    }
}
