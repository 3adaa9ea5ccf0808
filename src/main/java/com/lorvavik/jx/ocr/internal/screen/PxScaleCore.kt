package com.lorvavik.jx.ocr.internal.screen

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Until init runs, both ratios are 1, so scaling returns its input rounded.
 */
internal object PxScaleCore {

    /**
     * Screen Width
     */
    var screenWidth: Int = 0
        private set

    /**
     * Screen Height
     */
    var screenHeight: Int = 0
        private set

    /**
     * Horizontal Ratio
     */
    var scaleHorizontal: Float = 1f
        private set

    /**
     * Vertical Ratio
     */
    var scaleVertical: Float = 1f
        private set

    /**
     * -1 means the status bar dimension id has not been found yet. ScreenHelper fills it in.
     */
    var ID_status_bar_height = -1
    /**
     * standard screen width
     */
    private const val STANDARD_WIDTH = 350

    /**
     * standard screen height
     */
    private const val STANDARD_HEIGHT = 667


    /**
     * computing screen width ratio and height ratio
     */
    fun init(context: Context) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        val mWidth: Int = outMetrics.widthPixels
        val mHeight: Int = outMetrics.heightPixels
        val statusBarHeight = ScreenHelper.getSystemStatusBarHeight(context)
        screenWidth = mWidth
        screenHeight = mHeight

        // The shorter side always sets the horizontal ratio and the longer side, less the status
        // bar, sets the vertical one. Ratios therefore match in either orientation. Portrait
        // example: 1080x1920 with a 63 px bar gives 1080/350 ≈ 3.086 and 1857/667 ≈ 2.784.
        if (mWidth > mHeight) {//横屏
            scaleHorizontal = mHeight * 1f / STANDARD_WIDTH
            scaleVertical = (mWidth - statusBarHeight).toFloat() / (STANDARD_HEIGHT)
        } else {//竖屏
            scaleHorizontal = mWidth * 1f / STANDARD_WIDTH
            scaleVertical = (mHeight - statusBarHeight).toFloat() / (STANDARD_HEIGHT)
        }
    }


    /**
     * 适配水平横向 按屏幕 像素适配
     *
     * @param widthPixels 控件宽高
     * @return PX
     */
    fun getScaleWidth(widthPixels: Int): Int {
        // Adding 0.5 then toInt rounds non-negative values half up, e.g. 10 × 3.086 + 0.5 = 31.36,
        // which gives 31.
        return (widthPixels * scaleHorizontal + 0.5f).toInt()
    }

    /**
     * 按屏幕 像素适配
     *
     * @param heightPixels 控件宽高
     * @return PX
     */
    fun getScaleHeight(heightPixels: Int): Int {
        return (heightPixels * scaleVertical + 0.5f).toInt()
    }

    /**
     * 适配水平横向 按屏幕 像素适配
     *
     * @param widthPixels 控件宽高
     * @return PX
     */
    fun getScaleWidth(widthPixels: Float): Int {
        return (widthPixels * scaleHorizontal + 0.5f).toInt()
    }

    /**
     * 按屏幕 像素适配
     *
     * @param heightPixels 控件宽高
     * @return PX
     */
    fun getScaleHeight(heightPixels: Float): Int {
        return (heightPixels * scaleVertical + 0.5f).toInt()
    }

    fun getScaleWidthFloat(widthPixels: Float): Float {
        return (widthPixels * scaleHorizontal)
    }

    /**
     * 按屏幕 像素适配
     *
     * @param heightPixels 控件宽高
     * @return PX
     */
    fun getScaleHeightFloat(heightPixels: Float): Float {
        return (heightPixels * scaleVertical)
    }

    /**
     * When the screen configuration changes, update the screen width and height
     */
    fun onConfigChange(context: Context) {
        // Calls init again, so a rotation swaps and recomputes both ratios.
        init(context)
    }
}
