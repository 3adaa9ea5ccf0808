/*
 * A full-width footer row for loading more items, holding a spinner and an arrow that showLoading
 * and showArrow swap between. showComplete is a one-way final state: it hides both indicators,
 * fixes the height, and restyles the inflated root with a gradient. After that, isStateComplete
 * stays true and every show method returns at once, so the footer cannot go back to loading or
 * arrow.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.widget.recyclerView.SimpleLoading
import com.lorvavik.jx.lib.widget.skin.OKLinearLayout
import com.lorvavik.jx.lib.widget.skin.clearBackgroundColorInfo
import com.lorvavik.jx.lib.widget.skin.setUIInfo
import com.lorvavik.jx.module.student.obser.R

class LessonVideoLoadMoreItem(context: Context) : FrameLayout(context) {

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Attaching to this with true makes the inflated root the first child, which showComplete
        // later reaches through getChildAt(0).
        LayoutInflater.from(context).inflate(R.layout.obser_item_lesson_load_more, this, true)
        // Must follow inflation because it looks views up by id. isStateComplete is declared below
        // this block, so its initializer runs afterwards; during this call the field holds the JVM
        // default false.
        showArrow()
    }

    /**
     * Set only in showComplete and never reset.
     */
    var isStateComplete = false
        private set

    /**
     * Reads the spinner's current visibility, so it reflects whichever show method last ran.
     */
    fun isLoadingShown(): Boolean = findViewById<SimpleLoading>(R.id.loading).visibility == View.VISIBLE

    fun showLoading() {
        if (isStateComplete) return
        findViewById<SimpleLoading>(R.id.loading).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.arrow).visibility = View.GONE
    }

    fun showArrow() {
        if (isStateComplete) return
        findViewById<SimpleLoading>(R.id.loading).visibility = View.GONE
        findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
    }

    fun showComplete() {
        if (isStateComplete) return
        isStateComplete = true
        findViewById<SimpleLoading>(R.id.loading).visibility = View.GONE
        findViewById<ImageView>(R.id.arrow).visibility = View.GONE
        // Replaces WRAP_CONTENT with a fixed 75 dp height; requestLayout makes the parent measure
        // again so the change takes effect.
        layoutParams.height = U.dp2px(75)
        requestLayout()
        (getChildAt(0) as? OKLinearLayout)?.run {
            // The flat background color is cleared so the gradient set below is what is drawn.
            clearBackgroundColorInfo()
            setUIInfo { _, cornerInfo, _, gradation ->
                cornerInfo.cornerRadiusRule = "8,8,0,0"
                val endColor = Color.parseColor("#F2F4F6")
                gradation.orientation = "1"
                gradation.normalGradationColorStart = Color.WHITE
                gradation.normalGradationColorEnd = endColor
                gradation.pressedGradationColorStart = Color.WHITE
                gradation.pressedGradationColorEnd = endColor
                gradation.disabledGradationColorStart = Color.WHITE
                gradation.disabledGradationColorEnd = endColor
            }
        }
    }
}
