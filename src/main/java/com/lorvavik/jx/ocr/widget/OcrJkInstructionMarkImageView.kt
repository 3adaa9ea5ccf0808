/*
 * An image view on which the user taps to place or remove marker bitmaps, and whose marker
 * positions are read back in bitmap pixels. Nothing is drawn and taps are not handled until
 * prepare succeeds; prepare sets the marker bitmap, the marker size, the mark limit and the
 * gesture detector. setImageBitmap records how many bitmap pixels fit in one view pixel, and
 * getPoints uses this to convert marker positions. onSingleTapUp edits the shared marker list and
 * reports the new count to the registered listeners, and onDrawForeground paints each marker over
 * the image.
 */
package com.lorvavik.jx.ocr.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

@SuppressLint("AppCompatCustomView")
class OcrJkInstructionMarkImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), GestureDetector.OnGestureListener {

    //所有的标记点
    private val innerPoints = arrayListOf<Pair<PointF, RectF>>()
    private lateinit var markBmp: Bitmap
    /**
     * A marker-sized rectangle centred on the origin, built in prepare. Each new marker gets a
     * copy of it offset to the tap point.
     */
    private lateinit var markRect: RectF
    private lateinit var gestureDetector: GestureDetector
    private var prepared = false
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    /**
     * Bitmap pixels per view pixel on each axis, set in setImageBitmap. getPoints multiplies view
     * coordinates by these factors.
     */
    private var widthScaleFactory = 0f
    private var heightScaleFactory = 0f
    //标记的最大次数
    private var maxMarkCount = Int.MAX_VALUE
    //是否允许标记
    private var canMark = true

    private var onPointCountChanged: ((Int) -> Unit)? = null
    private var onThanMaxMarkCount: ((Int) -> Unit)? = null

    fun onPointCountChanged(block: (Int) -> Unit) {
        this.onPointCountChanged = block
    }

    fun onThanMaxMarkCount(block: (Int) -> Unit) {
        this.onThanMaxMarkCount = block
    }

    fun clear() {
        innerPoints.clear()
        invalidate()
        onPointCountChanged?.invoke(0)
        // After it reports zero, the count listener is dropped, so later taps report nothing until
        // onPointCountChanged is called again.
        onPointCountChanged = null
    }

    /**
     * Worked example: a 1000-pixel-wide bitmap in a 500-pixel-wide view gives a factor of 2, so a
     * tap at x 300 becomes 600. Results above the bitmap size are capped at its width or height,
     * and there is no lower bound.
     */
    fun getPoints(): List<Point> {
        val points = arrayListOf<Point>()
        innerPoints.forEach { point ->
            val first = point.first
            val p = Point().apply {
                val newX = (first.x * widthScaleFactory).toInt()
                x = if (newX < bitmapWidth) newX else bitmapWidth
                val newY = (first.y * heightScaleFactory).toInt()
                y = if (newY < bitmapHeight) newY else bitmapHeight
            }
            points.add(p)
        }
        return points
    }


    override fun setImageBitmap(bm: Bitmap?) {
        if (bm != null) {
            // FIT_XY stretches the bitmap over the whole view, so a single factor per axis maps
            // view coordinates to bitmap pixels.
            scaleType = ImageView.ScaleType.FIT_XY
            // Posted so that the view's width and height are read after layout. If the bitmap is
            // recycled before then, the previous factors stay in place.
            post {
                if (bm.isRecycled)
                    return@post

                bitmapWidth = bm.width
                bitmapHeight = bm.height
                widthScaleFactory = bm.width.toFloat() / width
                heightScaleFactory = bm.height.toFloat() / height
            }
        }
        super.setImageBitmap(bm)
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        if (!prepared) return
        innerPoints.forEach {
            // Each marker bitmap is stretched into its rectangle with no paint. Markers are drawn
            // in list order, so later ones sit on top.
            canvas.drawBitmap(markBmp, null, it.second, null)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Until prepare succeeds, touches get the normal ImageView handling. After that, every
        // event is consumed and passed to the gesture detector.
        if (!prepared) {
            return super.onTouchEvent(event)
        }
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (!canMark) return true
        val point = PointF(e.x,e.y)
        // Searches from the newest marker down, so a tap on overlapping markers removes only the
        // one drawn on top.
        for (index in innerPoints.lastIndex downTo 0) {
            val element = innerPoints[index]
            if (element.second.contains(point.x,point.y)) {
                innerPoints.removeAt(index)
                invalidate()
                onPointCountChanged?.invoke(innerPoints.size)
                return true
            }
        }

        // Once the limit is reached, a tap outside every marker only notifies the limit listener
        // with maxMarkCount. Removing markers still works.
        if (innerPoints.size >= maxMarkCount) {
            onThanMaxMarkCount?.invoke(maxMarkCount)
            return true
        }

        //离中心点的偏移量
        val markRectCopy = RectF(markRect)
        markRectCopy.offset(point.x, point.y)
        innerPoints.add(Pair(point, markRectCopy))

        invalidate()
        onPointCountChanged?.invoke(innerPoints.size)
        return true
    }

    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {

    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    /**
     * Must run before markers can be placed or drawn. A null bitmap returns early, which leaves
     * the view unprepared and the limit unchanged.
     */
    fun prepare(maxMarkCount: Int, markJKInstructionBitmap: Bitmap?) {
        if (markJKInstructionBitmap == null)
            return
        this.markBmp = markJKInstructionBitmap
        this.maxMarkCount = maxMarkCount

        // The marker is 31 by 26 dp, rounded to pixels. At density 2 this gives 62 by 52, and the
        // offset below turns that into the rectangle -31,-26 to 31,26.
        val markWidth = (31 * context.resources.displayMetrics.density + 0.5f).toInt()
        val markHeight = (26 * context.resources.displayMetrics.density + 0.5f).toInt()
        markRect = RectF(0f, 0f, markWidth.toFloat(), markHeight.toFloat())
        markRect.offset(-markRect.centerX(), -markRect.centerY())
        gestureDetector = GestureDetector(getContext(), this)
        prepared = true
    }

    /**
     * When this is false, taps are still consumed but neither add nor remove markers.
     */
    fun openMark(canMark: Boolean) {
        this.canMark = canMark
    }

}
