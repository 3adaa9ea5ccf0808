/*
 * Window helpers for drawing an activity behind or without its system bars. Each compat method
 * returns early below API 19, sets window flags plus systemUiVisibility bits on API 21 and up, and
 * only a translucent flag on API 19–20. The blank-bar method adds a colored view of status-bar
 * height and pushes the title bar down by the same amount, so a title under a transparent status
 * bar stays visible.
 */
package com.lorvavik.jx.lib.widget.screen

import android.animation.ArgbEvaluator
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.annotation.ColorInt

import com.lorvavik.jx.lib.widget.R

object ImmersiveHelper {
    /**
     * 建议设置在Activity的Theme中
     */
    @Deprecated("建议在Theme中设置")
    fun compatHideStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return
        }
        // requestWindowFeature must run before the activity sets its content view, or the platform
        // throws, so this call belongs early in onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun compatImmersiveStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return
        }
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 更新Window的标记
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Drawing the bar backgrounds is what lets statusBarColor below take effect; the
            // translucent flag is cleared because it would draw its own tinted background instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            // Keeps the bits already set and adds LAYOUT_FULLSCREEN and LAYOUT_STABLE, so content
            // lays out beneath the still-visible status bar with stable insets.
            val option: Int =
                window.decorView.systemUiVisibility.or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    .or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.decorView.systemUiVisibility = option
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19–20 have no statusBarColor, so the translucent flag is the only way to draw
            // under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    fun compatStatusBarTranslucent(activity: Activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return
        }
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 更新Window的标记
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Unlike compatImmersiveStatusBar, this clears FULLSCREEN and keeps the translucent
            // flag, so the status bar shows the system's translucent background rather than a
            // transparent color.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val option: Int =
                window.decorView.systemUiVisibility.or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    .or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.decorView.systemUiVisibility = option
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 修改通知栏的颜色，支持渐变
     *
     * @param fromColor 开始的颜色
     * @param toColor 结束的颜色
     * @param fraction 渐变比例0-1f
     */
    fun setSystemStatusBarColor(
        activity: Activity,
        @ColorInt fromColor: Int,
        @ColorInt toColor: Int = fromColor,
        fraction: Float = 0f,
    ) {
        // ArgbEvaluator blends each channel by fraction: 0 gives fromColor, 1 gives toColor, and
        // with the defaults the bar simply takes fromColor. Below API 21 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val evaluator = ArgbEvaluator()
            val color = evaluator.evaluate(fraction, fromColor, toColor) as Int
            activity.window.statusBarColor = color
        }
    }

    fun compatHideNavigation(activity: Activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return
        }
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 更新Window的标记
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = Color.TRANSPARENT
            // HIDE_NAVIGATION with IMMERSIVE_STICKY hides the navigation bar and lets a swipe
            // reveal it only briefly, while LAYOUT_FULLSCREEN and LAYOUT_STABLE keep the layout
            // from shifting as bars appear.
            val option: Int =
                window.decorView.systemUiVisibility.or(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                    .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    .or(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    .or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.decorView.systemUiVisibility = option
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    /**
     * Attaches a blank view of the status bar's height to the decor view, once.
     *
     * @param statusColor fill color of the status bar view
     * @param titleMargin height of the status bar view and top margin of the title bar,
     * defaults to the system status bar height
     *
     * @return the status bar view
     *
     */
    fun fixFullScreenForImmersiveByAttachStatusBlankBar(
        activity: Activity,
        @ColorInt statusColor: Int,
        titleBar: View?,
        titleMargin: Int? = null,
    ): View {
        val window = activity.window
        val root = window.decorView as ViewGroup
        // The id lookup comes first, so repeated calls return the existing view without adding a
        // second one or changing its color, height or the title margin again.
        return root.findViewById<View?>(R.id.common_status_bar_view) ?: let {
            //add status bar view
            val statusBarView = View(activity)
            statusBarView.setBackgroundColor(statusColor)
            // An explicit titleMargin wins, even 0; otherwise the system status-bar height is
            // used.
            val height = titleMargin ?: ScreenHelper.getSystemStatusBarHeight(activity)
            root.addView(
                statusBarView,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
            )
            statusBarView.id = R.id.common_status_bar_view
            // add margin top of title
            val layoutParams: ViewGroup.LayoutParams? = titleBar?.layoutParams
            // Only margin-capable layout params get the top margin; otherwise the title bar stays
            // where it is.
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                (layoutParams).topMargin = height
            }
            statusBarView
        }
    }
}
