/*
 * Colors an activity's status bar and reads the status bar height from the platform dimension
 * resource. On API 21 and up makeStatusBarColor sets the window's status bar color directly, and
 * on 23 and up also switches to light status bar mode. Below 21 it makes the bar translucent and
 * tints it through SystemBarTintManager with opaque white, whatever color was requested. It then
 * pads the content view down by the bar height. The last activity passed in is kept weakly in a
 * shared field.
 */
package com.lorvavik.phone.common.utils.statusbar

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.readystatesoftware.systembartint.SystemBarTintManager
import java.lang.ref.WeakReference

object StatusBarUtil {


    /**
     * Written only by makeStatusBarColor; the weak reference lets this singleton hold the last
     * activity without keeping it reachable.
     */
    var activityWeakReference: WeakReference<Activity>? = null

    /**
     * 设置状态栏颜色
     */
    fun makeStatusBarColor(activity: Activity?, color: Int?) {
        // A null activity or null color makes the call do nothing.
        if (activity != null && color != null) {
            activityWeakReference = WeakReference(activity)
            val weakReferenceActivity = activityWeakReference!!.get()

            if (weakReferenceActivity == null) {
                throw NullPointerException()
            }

            if (Build.VERSION.SDK_INT >= 21) {
                weakReferenceActivity.window.statusBarColor = color
                if (Build.VERSION.SDK_INT >= 23) {
                    val decor = weakReferenceActivity.window.decorView
                    // This assigns rather than adds, so any other system UI visibility flags on
                    // the decor view are cleared and only light status bar mode remains.
                    decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }

            } else {
                // The hex literal is a Long because it exceeds Int range, so toInt turns it into
                // the ARGB int the tint expects.
                setStatusBarColor(weakReferenceActivity, 0xFFffffff.toInt())
            }
        }
    }

    /**
     * 获取资源id方式获取状态栏高度
     */
    fun getStatusBarHeight(context: Context?): Int {
        // Stays 0 for a null context, or when getIdentifier finds no such resource and returns 0.
        var result = 0
        if (context != null) {
            val resourceId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
        }
        return result
    }

    /**
     * 设置状态栏透明效果
     */
    private fun setStatusBarImmerse(activity: Activity?) {
        activity?.let {
            it.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Only the status bar goes translucent; navigation bar translucency is explicitly
            // turned off.
            it.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

    }

    /**
     * 注：设置状态栏颜色，用以实现沉浸式状态栏效果
     */
    private fun setStatusBarColor(activity: Activity?, color: Int?) {
        activity?.let {
            setStatusBarImmerse(it)
            val tintManager = SystemBarTintManager(it)
            tintManager.isStatusBarTintEnabled = true

            if (color != null) {
                tintManager.setStatusBarTintColor(color)
                if (Build.VERSION.SDK_INT >= 21) {
                    it.window.statusBarColor = color
                }
            }

            val contentView = it.window.decorView.findViewById<View?>(android.R.id.content)
            // Top padding is set, not added, to the bar height, so repeated calls do not stack
            // padding while the content sits below the translucent bar.
            contentView?.setPadding(
                contentView.paddingLeft, getStatusBarHeight(it),
                contentView.paddingRight, contentView.paddingBottom
            )
        }

    }
}
