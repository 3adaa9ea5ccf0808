/*
 * Draws one colored bar whose center follows a ViewPager's scroll position across equal-width
 * columns. setup registers a page-change listener and stores the column count, bar width and
 * color. On each scroll the listener saves the page index and fractional offset and invalidates,
 * and onDraw turns those into the bar's center. Nothing is drawn until setup has set a nonzero
 * column count.
 */
package com.lorvavik.jx.lib.widget.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.viewpager.widget.ViewPager

class ViewPagerFixedIndicator : View {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = Rect()
    private var columnCount = 0
    private var blockWidth = 0
    private var position = 0
    private var offset = 0F
    private var color = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setup(viewPager: ViewPager, columnCount: Int, @ColorInt color: Int, blockWidth: Int
    ) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                // Uses the setup parameter, not the field, so a pager with more pages than columns
                // throws as soon as it scrolls onto a page past the last column.
                if (position > columnCount - 1) throw IllegalStateException("column count error")
                this@ViewPagerFixedIndicator.position = position
                this@ViewPagerFixedIndicator.offset = positionOffset
                invalidate()
            }

            override fun onPageSelected(position: Int) {}
        })
        this.columnCount = columnCount
        this.blockWidth = blockWidth
        this.color = color
        invalidate()
    }

    /** 计算下当前应该在的位置的block的x坐标
     */
    private fun computeBlockCenterX(): Int {
        val width = width / columnCount
        // Integer column width plus the scroll fraction: view width 300 with 3 columns gives 100,
        // and position 1 with offset 0.5 gives 100 + 50 + 50 = 200.
        return (position * width + width / 2 + offset * width).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Prevents a division by zero in computeBlockCenterX when setup has not run yet.
        if (columnCount == 0) return

        paint.color = color
        val blockCenterX = computeBlockCenterX()
        // Centers the bar on the column; an odd blockWidth puts the extra pixel on the right.
        rect.left = blockCenterX - blockWidth / 2
        rect.top = 0
        rect.right = rect.left + blockWidth
        rect.bottom = height
        canvas.drawRect(rect, paint)
    }
}
