/*
 * Contract for scaling views to a design size: implementations adapt single views or whole trees,
 * and scaleWidth and scaleHeight convert a size through PxScaleCore, returning 0 directly for 0.
 */
package com.lorvavik.jx.lib.widget.screen

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

interface IScreenAdapter {
    fun getActivityContentView(activity: Activity): FrameLayout =
        activity.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout

    fun adaptView(view: View)

    fun adaptViewsRecursive(viewGroup: ViewGroup, onInterceptAdapt: (child: View) -> Boolean)

    /**
     * 有适配需要的尺寸都使用此方法计算
     */
    fun scaleWidth(size: Int): Int = if (size == 0) 0 else PxScaleCore.getScaleWidth(size)

    fun scaleHeight(size: Int): Int = if (size == 0) 0 else PxScaleCore.getScaleHeight(size)
}
