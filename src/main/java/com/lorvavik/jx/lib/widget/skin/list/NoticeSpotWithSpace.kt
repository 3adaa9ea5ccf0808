package com.lorvavik.jx.lib.widget.skin.list

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

class NoticeSpotWithSpace : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // A FrameLayout skips onDraw by default; without this nothing would be painted.
        setWillNotDraw(false)
    }

    constructor(context: Context) : super(context) {
        setWillNotDraw(false)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#FFFF5F5F")
    }

    private val paint1 = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas) {
        // Float, so that size / 5 keeps its fraction: 22 gives an inner radius of 8.8.
        val size = Math.min(width, height).toFloat()

        canvas.translate(width / 2F, height / 2F)
        // The white disc is drawn first and the coloured disc on top at 4/5 of the diameter: at
        // 20px, radii are 10 and 8, leaving a 2px white ring.
        canvas.drawCircle(0F, 0F, size / 2F, paint1)
        canvas.drawCircle(0F, 0F, size / 5 * 4 / 2F, paint)
    }

}
