/*
 * Configures the status bar and navigation bar of an Activity's window for different API levels.
 * Each compat method returns early below KITKAT (19), uses the translucent window flags on API 19
 * to 20, and on LOLLIPOP (21) and above uses system UI visibility flags and bar colors so the
 * layout extends beneath the bars. No state is kept; every call acts directly on activity.window
 * and its decor view. fixFullScreenForImmersiveByAttachStatusBlankBar goes with the translucent
 * setup: it covers the status bar area with a colored view sized by ScreenHelper and pushes the
 * title bar down by the same height.
 */
package com.lorvavik.jx.ocr.internal.screen

import android.animation.ArgbEvaluator
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.lorvavik.jx.ocr.R

object ImmersiveHelper {

    /**
     * 隐藏状态栏，建议在Theme中设置
     */
    @Deprecated("建议在Theme中设置")
    fun compatHideStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return//<19
        }
        // requestWindowFeature must run before setContentView, or the framework throws, so call
        // this early in onCreate.
        activity.requestWindowFeature(1)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * 透明状态栏，布局延伸到状态栏下方
     * @param activity Activity
     */
    fun compatImmersiveStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return//<19
        }
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With FLAG_TRANSLUCENT_STATUS set, statusBarColor is ignored, and it only applies
            // when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so clear the first and add the second
            // before setting the color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            // ORing keeps any visibility bits set earlier. LAYOUT_FULLSCREEN lets content draw
            // under the status bar, and LAYOUT_STABLE keeps the insets steady when the bars show
            // or hide.
            window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 to 20 only have the translucent flag, which gives a system scrim instead of a
            // fully transparent bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 半透明状态栏，布局延伸到状态栏下方
     * @param activity Activity
     */
    fun compatStatusBarTranslucent(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return//<19
        }
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears FLAG_FULLSCREEN so the status bar shows again, and keeps the system's
            // translucent scrim instead of a transparent color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 设置状态栏背景色及渐变
     * @param activity Activity
     * @param fromColor 起始的状态栏颜色
     * @param toColor 终止的状态栏颜色， 不设置默认与fromColor一致。
     * @param fraction 移动的进度[0,1]
     */
    fun setSystemStatusBarColor(activity: Activity,
                                fromColor: Int,
                                toColor: Int = fromColor,
                                fraction: Float = 0f) {
        // Does nothing below 21. With fraction 0 the result is fromColor, and with fraction 1 it
        // is toColor. With the defaults (toColor = fromColor) the bar is simply set to fromColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val evaluator = ArgbEvaluator()
            // evaluate returns Any, so the interpolated ARGB value is cast back to Int.
            val color: Int = evaluator.evaluate(fraction, fromColor, toColor) as Int
            activity.window.statusBarColor = color
        }
    }

    /**
     * 隐藏导航栏，布局延伸到导航栏下方
     * @param activity Activity
     */
    fun compatHideNavigation(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return//<19
        }
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = Color.TRANSPARENT
            // HIDE_NAVIGATION hides the bar. IMMERSIVE_STICKY lets a swipe show it for a short
            // time before it hides again, and the layout flags let content fill the space it
            // leaves.
            window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //  仅 19
            // API 19 to 20 can only make the navigation bar translucent, not hide it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    /**
     * 如果在activity的content布局中，添加了标题占位，修复之，适用于[compatStatusBarTranslucent]
     * @param activity    Activity
     * @param statusColor 状态栏背景颜色
     * @param titleBar    标题栏
     */
    fun fixFullScreenForImmersiveByAttachStatusBlankBar(activity: Activity,
                                                        statusColor: Int,
                                                        titleBar: View?,
                                                        titleMargin: Int? = null): View? {
        val window = activity.window
        val decorView = window.decorView as ViewGroup
        // The id lookup makes repeat calls return the existing bar. A bar found this way keeps its
        // original color and height, and the title bar margin is not touched again.
        var statusBlankBar = decorView.findViewById<View>(R.id.ocr_status_bar_view)
        if (statusBlankBar == null) {
            statusBlankBar = View(activity)
            statusBlankBar.setBackgroundColor(statusColor)
            // A given titleMargin overrides the status bar height. If it is null, ScreenHelper's
            // height is used, which is 0 when that lookup fails.
            val mHeight = titleMargin ?: ScreenHelper.getSystemStatusBarHeight(activity)
            // Added as a child of the decor view, so it is drawn over the content: full width and
            // mHeight tall.
            decorView.addView(statusBlankBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight))
            // The id must be set so the next call's findViewById finds this view. The title bar's
            // top margin is then set to the same height, but only when its params are
            // MarginLayoutParams.
            statusBlankBar.id = R.id.ocr_status_bar_view
            (titleBar?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply { topMargin = mHeight }
        }
        // Both paths give a non-null view even though the return type allows null.
        return statusBlankBar
    }
}
