/*
 * Image view that shows the gray loading animation and runs it only while attached and visible:
 * attaching or setting VISIBLE starts it, and detaching or any other visibility stops it.
 */
package com.lorvavik.jx.lib.widget.recyclerView

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.lorvavik.jx.lib.widget.R

class SimpleLoading(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatImageView(context, attrs) {
    init {
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(R.drawable.animation_loading_gray)
    }

    /**
     * The as? cast makes start and stop no-ops when the drawable is not an AnimationDrawable.
     */
    private fun start() {
        (drawable as? AnimationDrawable)?.start()
    }

    private fun stop() {
        (drawable as? AnimationDrawable)?.stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }


    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) start() else stop()
    }
}
