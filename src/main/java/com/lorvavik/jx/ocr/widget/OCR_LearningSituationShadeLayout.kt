/*
 * Draws a grid over the view that splits it into three equal columns and three equal rows, using
 * thin, partly transparent white lines. onSizeChanged caches the size of one cell, and onDraw
 * rebuilds one path from those sizes and strokes it.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.lorvavik.jx.lib.widget.screen.PxScaleCore

/**
 * @desc: 学情分析蒙层线条布局
 */
class OCR_LearningSituationShadeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    val TAG = "OCR_LearningSituationShadeLayout"

    /**
     * The stroke width comes from PxScaleCore.getScaleWidth(1) and is fixed when the view is
     * built.
     */
    private val lineWidth = PxScaleCore.getScaleWidth(1)
    private val linePaint:Paint
    private val path = Path()
    private val rectCount = 3
    private var widthUnit: Float = 0f
    private var heightUnit: Float = 0f

    init {
        linePaint = Paint().apply {
            style = Paint.Style.STROKE
            setARGB(0x66, 255, 255, 255)
            strokeWidth = lineWidth.toFloat()
            isAntiAlias = true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For a 300 by 600 view, each cell is 100 wide and 200 tall.
        widthUnit = w.toFloat() / rectCount
        heightUnit = h.toFloat() / rectCount
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        path.reset()
        // Starting at 1 draws only the inner lines, two each way, and leaves out the outer border.
        for (i in 1 until rectCount) {
            val startY = heightUnit * i
            path.moveTo(0f, startY)
            path.lineTo(width.toFloat(), startY)

            val startX = (i * widthUnit).toFloat()
            path.moveTo(startX, 0f)
            path.lineTo(startX, height.toFloat())
        }
        canvas.drawPath(path, linePaint)
    }
}
