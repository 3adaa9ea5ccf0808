package com.lorvavik.jx.lib.widget.skin.list

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

class NoticeSpot : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // A FrameLayout skips onDraw by default; without this the dot would never be painted.
        setWillNotDraw(false)
    }

    constructor(context: Context) : super(context) {
        setWillNotDraw(false)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xFFFF0000.toInt()
    }

    override fun onDraw(canvas: Canvas) {
        // The diameter is the shorter side, centred: a 20x30 view draws a circle of radius 10.
        val size = Math.min(width, height)

        canvas.translate(width / 2F, height / 2F)
        canvas.drawCircle(0F, 0F, size / 2F, paint)

    }

}
