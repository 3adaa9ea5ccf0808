/*
 * Holds the scale factors between a 350×667 design and the real screen, computed by init or
 * onConfigChange from display metrics; before either runs, both factors are 1, so sizes pass
 * through unchanged.
 */
package com.lorvavik.jx.lib.widget.screen

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object PxScaleCore {
    private const val STANDARD_WIDTH = 350
    private const val STANDARD_HEIGHT = 667

    /**
     * scale against design width
     */
    var scaleHorizontal: Float = 1f
        private set

    /**
     * scale against design height
     */
    var scaleVertical: Float = 1f
        private set
    var ID_status_bar_height: Int = -1

    fun init(context: Context) {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels
        val heightPixels = outMetrics.heightPixels
        val statusBarHeight = ScreenHelper.getSystemStatusBarHeight(context)
        when {
            // In landscape the short side is treated as the width, e.g. 2340×1080 with a 72 px
            // status bar gives 1080/350≈3.09 horizontally and (2340−72)/667≈3.40 vertically, the
            // same as in portrait.
            widthPixels > heightPixels -> {
                scaleHorizontal = heightPixels / STANDARD_WIDTH.toFloat()
                scaleVertical = (widthPixels - statusBarHeight) / STANDARD_HEIGHT.toFloat()
            }
            else -> {
                scaleHorizontal = widthPixels / STANDARD_WIDTH.toFloat()
                scaleVertical = (heightPixels - statusBarHeight) / STANDARD_HEIGHT.toFloat()
            }
        }
    }

    /**
     * Adding 0.5 before truncation rounds positive results to the nearest integer: 100 × 3.086 +
     * 0.5 = 309.1 → 309.
     */
    fun getScaleWidth(width: Int): Int = (width * scaleHorizontal + 0.5f).toInt()
    fun getScaleHeight(height: Int): Int = (height * scaleVertical + 0.5f).toInt()

    fun getScaleWidth(width: Float): Int = (width * scaleHorizontal + 0.5f).toInt()
    fun getScaleHeight(height: Float): Int = (height * scaleVertical + 0.5f).toInt()

    fun onConfigChange(context: Context) {
        init(context)
    }
}
