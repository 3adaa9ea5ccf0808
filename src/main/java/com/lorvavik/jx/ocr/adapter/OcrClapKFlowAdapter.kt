/*
 * Supplies names to OcrFlowView, which asks each item for its size and then has it drawn into a
 * bitmap of that item. Measuring and drawing use the same text paint and padding, so the measured
 * width fits the drawn text. setData replaces all the names and notifies the view.
 */
package com.lorvavik.jx.ocr.adapter

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.lorvavik.jx.ocr.widget.OcrFlowView

/**
 * The clap page's recent knowledge points as chips in an OcrFlowView: white text on a translucent
 * rounded chip, a long name clipped to the line.
 */
class OcrClapKFlowAdapter : OcrFlowView.Adapter() {

    private val density = Resources.getSystem().displayMetrics.density
    /**
     * Example at density 2: 20px padding on each side, a 48px-high chip, 24px text and 16px gaps.
     */
    private val padH = 10 * density
    private val chipHeight = (24 * density).toInt()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 12 * density
    }
    private val chipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#66000000") }
    private val names = ArrayList<String>()

    override var horizontalSpace = (8 * density).toInt()
    override var verticalSpace = (8 * density).toInt()

    fun setData(list: List<String>) {
        names.clear()
        names.addAll(list)
        notifyDataSetChanged()
    }

    override val itemCount: Int
        get() = names.size

    /**
     * The width is the text width plus the padding on both sides. Example: 60px of text at density
     * 2 gives 60 + 40 = 100px wide by 48px high.
     */
    override fun onBindItemSize(position: Int): Pair<Int, Int> =
        (textPaint.measureText(names[position]) + 2 * padH).toInt() to chipHeight

    override fun onDrawItemBounds(position: Int, bounds: Rect, bitmap: Bitmap) {
        val canvas = Canvas(bitmap)
        // A radius of half the height makes the chip's ends full semicircles.
        val radius = bounds.height() / 2f
        canvas.drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), radius, radius, chipPaint)
        // Ascent is negative, so this centers the text's ascent-to-descent box on the chip's
        // middle line.
        val baseline = bounds.height() / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(names[position], padH, baseline, textPaint)
    }
}
