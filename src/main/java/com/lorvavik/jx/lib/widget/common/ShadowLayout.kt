/*
 * Draws one colored, optionally blurred rectangle behind its children and sets the view's padding
 * from the shadow side sizes, so the children sit inside the shadow. set stores the values and
 * applies the padding, and onDraw builds the rectangle from the same values. Blur filters are
 * cached per radius.
 */
package com.lorvavik.jx.lib.widget.common

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lorvavik.jx.lib.widget.R

class ShadowLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var slLeft: Float = 0f
    private var slTop: Float = 0f
    private var slRight: Float = 0f
    private var slBottom: Float = 0f

    private var slRadius: Float = 0f
    private var slChildOffset: Float = 0f

    private var slColor: Int = 0
    private var slAlpha: Float = 1f

    private val paint: Paint
    /**
     * Holds one filter per distinct radius string, so later draws with the same radius reuse it;
     * entries are never removed.
     */
    private val blurCache: HashMap<String, BlurMaskFilter>

    init {
        // A ViewGroup skips onDraw unless this is cleared, and BlurMaskFilter is not drawn by
        // hardware acceleration, hence the software layer.
        setWillNotDraw(false)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val array = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout)
        this.set(
            array.getDimension(R.styleable.ShadowLayout_sl_left, 0f),
            array.getDimension(R.styleable.ShadowLayout_sl_top, 0f),
            array.getDimension(R.styleable.ShadowLayout_sl_right, 0f),
            array.getDimension(R.styleable.ShadowLayout_sl_bottom, 0f),
            array.getColor(R.styleable.ShadowLayout_sl_color_start, 0),
            array.getFloat(R.styleable.ShadowLayout_sl_alpha, 1f),
            array.getDimension(R.styleable.ShadowLayout_sl_radius, 0f),
            array.getDimension(R.styleable.ShadowLayout_sl_child_in_offset, 0f)
        )
        array.recycle()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        blurCache = hashMapOf()
    }

    /**
     * Each default is the current value, so callers pass only what changes. Padding truncates
     * toward zero, e.g. 10.7 becomes 10.
     */
    fun set(
        slLeft: Float = this.slLeft,
        slTop: Float = this.slTop,
        slRight: Float = this.slRight,
        slBottom: Float = this.slBottom,
        slColor: Int = this.slColor,
        slAlpha: Float = this.slAlpha,
        slRadius: Float = this.slRadius,
        slChildOffset: Float = this.slChildOffset
    ) {
        this.slLeft = slLeft
        this.slTop = slTop
        this.slRight = slRight
        this.slBottom = slBottom
        this.slColor = slColor
        this.slAlpha = slAlpha
        this.slRadius = slRadius
        this.slChildOffset = slChildOffset

        this.setPadding(slLeft.toInt(), slTop.toInt(), slRight.toInt(), slBottom.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        // A radius of 0 or less gives a plain solid rectangle. Otherwise OUTER blur paints only
        // the soft edge outside the shape and leaves the inside empty.
        val blurMaskFilter = if (slRadius <= 0f) null else blurCache[slRadius.toString()] ?: run {
            val filter = BlurMaskFilter(slRadius, BlurMaskFilter.Blur.OUTER)
            blurCache[slRadius.toString()] = filter
            filter
        }
        paint.maskFilter = blurMaskFilter
        val left = slLeft
        val top = slTop
        // Right and bottom sides are measured in from the view's edges.
        val right = width - slRight
        val bottom = height - slBottom

        // The rectangle is pulled inward by slChildOffset on sides that have padding; e.g. left 10
        // and offset 4 gives 14.
        val hLeft = if (left > 0) (left + slChildOffset) else left
        val hTop = if (top > 0) (top + slChildOffset) else top
        // The left and top checks use the edge coordinates, while the right and bottom checks use
        // the padding values, because right and bottom hold coordinates.
        val hRight = if (slRight > 0) (right - slChildOffset) else right
        val hBottom = if (slBottom > 0) (bottom - slChildOffset) else bottom

        paint.color = slColor
        // Alpha is set after the color because setting the color also replaces the alpha; e.g.
        // slAlpha 0.5 gives 127.
        paint.alpha = (slAlpha * 255).toInt()

        canvas.drawRect(
            hLeft,
            hTop,
            hRight,
            hBottom,
            paint
        )
    }
}
