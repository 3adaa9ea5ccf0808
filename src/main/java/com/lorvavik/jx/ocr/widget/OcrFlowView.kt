/*
 * Lays out items of different sizes left to right in lines that wrap, and draws each item as a
 * cached bitmap. An Adapter supplies the item count, the sizes and the drawing. Assigning an
 * adapter registers a callback that rebuilds the per-item Rect caches and requests a layout.
 * onMeasure fills three parallel lists for each item (its own size, its size clipped to the line,
 * and its place in the view). onDraw renders each item once into a bitmap and reuses it until a
 * measure pass or a data change marks the drawing dirty.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

class OcrFlowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    abstract class Adapter {
        private var observe: (() -> Unit)? = null
        /**
         * Only one callback is held; each call replaces the previous one.
         */
        internal fun onChanged(observe: () -> Unit) {
            this.observe = observe
        }

        fun notifyDataSetChanged() {
            observe?.invoke()
        }

        abstract val itemCount: Int
        /**
         * Returns the item's (width, height) in pixels; onMeasure asks for every position on each
         * pass.
         */
        abstract fun onBindItemSize(position: Int): Pair<Int, Int>
        /**
         * bounds holds the item's full size at (0, 0), even when the bitmap is narrower because
         * the item was clipped to the line width.
         */
        abstract fun onDrawItemBounds(position: Int, bounds: Rect, bitmap: Bitmap)
        /**
         * Offered first only for items clipped in onMeasure; returning true means the adapter drew
         * the clipped item itself, while false falls back to onDrawItemBounds with the full-size
         * bounds.
         */
        open fun onInterceptDrawItemBoundsFixed(
            position: Int,
            originBounds: Rect,
            realBounds: Rect,
            bitmap: Bitmap
        ): Boolean {
            return false
        }

        /**
         * Pixel gaps between items on a line and between lines; they are read during measuring, so
         * a change shows only after a new layout.
         */
        open var horizontalSpace = 0
        open var verticalSpace = 0
    }

    var adapter: Adapter? = null
        set(value) {
            // The cache is cleared before genMeasureCache because that method only appends, so
            // after each notify the lists hold exactly itemCount entries.
            value?.onChanged {
                setDrawDirty(true)
                clearMeasureCache()
                genMeasureCache()
                requestLayout()
                invalidate()
            }
            field = value
            // builds the bound caches for the items the adapter already holds, and asks for a layout
            value?.notifyDataSetChanged()
            invalidate()
        }

    /**
     * originBounds holds the item size at (0, 0); realBounds is the same with its right edge cut
     * to the line width for items that are too wide; dstRect is realBounds moved to the item's
     * place in the view.
     */
    private var originBounds: ArrayList<Rect> = arrayListOf()
    private var realBounds: ArrayList<Rect> = arrayListOf()
    private var dstRect: ArrayList<Rect> = arrayListOf()
    private var drawDirty = true
    private val bitmaps = arrayListOf<Bitmap>()

    /**
     * Setting dirty drops the cached bitmaps so the next onDraw recreates one per item; onDraw
     * clears the flag after drawing all of them.
     */
    private fun setDrawDirty(value: Boolean) {
        drawDirty = value
        if (value) {
            bitmaps.clear()
        }
    }

    private fun genMeasureCache() {
        adapter?.let {
            repeat(it.itemCount) {
                originBounds.add(Rect())
                realBounds.add(Rect())
                dstRect.add(Rect())
            }
        }
    }

    private fun clearMeasureCache() {
        originBounds.clear()
        realBounds.clear()
        dstRect.clear()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Every measure pass discards the bitmaps, since item sizes may have changed.
        setDrawDirty(true)

        // The line width comes from the spec size, so any width mode other than exact throws
        // IllegalStateException.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            error("please use exactly size or MATCH_PARENT.")
        }

        // Indexes into the bound caches, so they must already hold itemCount entries
        // (genMeasureCache runs when the adapter is set and on notifyDataSetChanged); without an
        // adapter the default View measuring applies.
        adapter?.run {
            val size = itemCount
            val wSize = MeasureSpec.getSize(widthMeasureSpec)
            val left = paddingLeft
            val right = paddingRight
            val top = paddingTop
            val bottom = paddingBottom
            val hSpace = horizontalSpace
            val vSpace = verticalSpace
            val lineLimit = wSize - left - right

            // starts at 0 so the first item opens the first line
            var wSum = 0
            // hSum is the top of the current line; maxH is the tallest item on it, added to hSum
            // when the next line opens.
            var hSum = top
            var maxH = 0
            var isFirst = true
            var curX = left
            var curY = top

            for (i in 0 until size) {
                val (w, h) = onBindItemSize(i)
                val origin = originBounds[i]
                val real = realBounds[i]
                val dst = dstRect[i]
                origin.set(0, 0, w, h)
                // wSum is the width still free on the line, and the loop runs at most twice per
                // item. Example: lineLimit 100, hSpace 10, widths 40, 40, 30. The first item opens
                // a line (wSum 100) and is placed, leaving 50. The second fits, leaving 0. The
                // third opens a new line lower down by maxH plus vSpace.
                while (true) {
                    // True only on a fresh, empty line, so an item that is too wide is clipped
                    // only when it stands alone; otherwise it first moves to a new line.
                    val overflow = wSum == lineLimit

                    if (wSum >= w) {
                        // no overflow
                        real.set(origin)
                        dst.set(origin)
                        dst.offset(curX, curY)
                        maxH = max(maxH, h)
                        // Subtracting hSpace reserves the gap before the next item; a negative
                        // wSum simply sends the next item to a new line.
                        wSum -= w + hSpace
                        curX += w + hSpace
                        break
                    } else {
                        if (overflow) {
                            // overflow item size > flow line width
                            real.set(origin)
                            real.right = lineLimit
                            dst.set(real)
                            dst.offset(curX, curY)
                            maxH = max(maxH, h)
                            // The clipped item fills the line, so wSum 0 makes the next item open
                            // a new one.
                            wSum = 0
                            break
                        } else {
                            // fill overflow
                            if (isFirst) {
                                // No vSpace above the first line.
                                isFirst = false
                            } else {
                                hSum += vSpace
                            }
                            hSum += maxH
                            maxH = h
                            curY = hSum
                            wSum = lineLimit
                            curX = left
                        }
                    }
                }

            }

            // The height ends at the bottom of the last line plus the bottom padding; with no
            // items it is top plus bottom padding.
            setMeasuredDimension(wSize, hSum + maxH + bottom)
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        adapter?.run {
            val size = itemCount
            for (i in 0 until size) {
                val bounds = realBounds[i]
                val originBounds = originBounds[i]
                val dst = dstRect[i]
                val bitmap = if (drawDirty) {
                    val bitmap = Bitmap.createBitmap(
                        bounds.width(),
                        bounds.height(),
                        Bitmap.Config.ARGB_8888
                    )
                    // Rect equality compares coordinates, so this holds only for items clipped in
                    // onMeasure.
                    if (originBounds != bounds) {
                        if (!onInterceptDrawItemBoundsFixed(i, originBounds, bounds, bitmap)) {
                            onDrawItemBounds(i, originBounds, bitmap)
                        }
                    } else {
                        onDrawItemBounds(i, originBounds, bitmap)
                    }
                    // bitmaps was cleared when the drawing went dirty, so adding in ascending
                    // order puts each bitmap at index i.
                    bitmaps.add(i, bitmap)
                    bitmap
                } else {
                    // This reuses the bitmap from the last dirty pass.
                    bitmaps[i]
                }
                canvas.save()
                // The item's bounds start at (0, 0), so translating by dstRect's corner puts the
                // item at its place in the layout.
                canvas.translate(dst.left.toFloat(), dst.top.toFloat())
                canvas.drawBitmap(bitmap, originBounds, bounds, null)
                canvas.restore()
            }
            setDrawDirty(false)
        } ?: super.onDraw(canvas)
    }

}
