/*
 * Draws a filled triangle with its apex at the top center and its base along the bottom edge. Its
 * color starts from the skin resource and can be changed with setColor.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.lorvavik.jx.lib.widget.skin.SkinResource
import com.lorvavik.jx.module.student.obser.R

class Triangle : View {

    private val path  = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var color = SkinResource.getColor(R.string.skin_c2)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setColor(color: Int) {
        // Skips the redraw when the color has not changed.
        if (this.color == color) {
            return
        }
        this.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Cleared on each draw so the path holds only the triangle for the current size; a 20 by
        // 10 view gives the points (10,0), (20,10) and (0,10).
        path.reset()

        paint.style = Paint.Style.FILL
        paint.color = color

        path.moveTo(width.toFloat() / 2, 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(0f, height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }

}
