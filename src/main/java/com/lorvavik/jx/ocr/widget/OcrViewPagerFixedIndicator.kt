/*
 * Draws one coloured block, blockWidth wide and as tall as the view, whose centre follows a
 * ViewPager's scroll across columnCount equal columns. setup subscribes to the pager and stores
 * the settings. Each onPageScrolled then stores the position and offset and redraws. Nothing is
 * drawn while columnCount is 0.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class OcrViewPagerFixedIndicator : View {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = Rect()
    private var position = 0
    private var offset = 0f

    private var color: Int = 0
    private var blockWidth = 0
    private var columnCount = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setup(viewPager: ViewPager, columnCount: Int, color: Int, blockWidth: Int) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // A pager with more pages than columns throws here once it scrolls to a page past
                // the last column.
                if (position > columnCount - 1) {
                    throw IllegalStateException("column count error")
                }
                this@OcrViewPagerFixedIndicator.position = position
                this@OcrViewPagerFixedIndicator.offset = positionOffset
                invalidate()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })
        this.columnCount = columnCount
        this.blockWidth = blockWidth
        this.color = color
        invalidate()
    }

    private fun computeBlockCenterX(): Int {
        // columnWidth uses integer division. For example, width 300, three columns, position 1 and
        // offset 0.5 give 50 + 100 + 50 = 200.
        val columnWidth = width / columnCount
        val firstBlockCenterX = columnWidth / 2
        return (firstBlockCenterX + position * columnWidth + offset * columnWidth).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (columnCount == 0) {
            return
        }

        paint.color = color
        val centerX = computeBlockCenterX()
        // The block is centred on that x. An odd blockWidth loses its remainder in the halving,
        // leaving the extra pixel on the right.
        rect.left = centerX - blockWidth / 2
        rect.top = 0
        rect.right = rect.left + blockWidth
        rect.bottom = height
        canvas.drawRect(rect, paint)


    }
}
