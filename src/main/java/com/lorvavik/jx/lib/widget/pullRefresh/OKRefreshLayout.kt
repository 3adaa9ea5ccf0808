/*
 * Puts a text-only header on SmartRefreshLayout. TextHeader changes only its label as the layout's
 * refresh state changes. It moves with the pulled content, and every other header callback does
 * nothing.
 */
package com.lorvavik.jx.lib.widget.pullRefresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.U
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * The app's pull-to-refresh layout: SmartRefreshLayout with a text header that tells what a pull
 * does. Pages switch refresh and load-more on and off and set their listeners.
 */
open class OKRefreshLayout(context: Context, attrs: AttributeSet) : SmartRefreshLayout(context, attrs) {
    init {
        // Set in the constructor, so the library's default header is never used.
        setRefreshHeader(TextHeader(context))
    }

    private class TextHeader(context: Context) : TextView(context), RefreshHeader {
        init {
            gravity = Gravity.CENTER
            // TextView's setHeight: the header stays a fixed 50dp whatever its text.
            height = U.dp2px(50)
            textSize = 13f
            setTextColor(0xFF999999.toInt())
            text = "下拉刷新"
        }

        override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
            // States not listed here, such as pulling down or none, fall back to the pull prompt.
            // For example, after RefreshFinish the next None state resets the label.
            text = when (newState) {
                RefreshState.ReleaseToRefresh -> "释放立即刷新"
                // Both states show the same in-progress label, so there is no flicker between
                // release and loading.
                RefreshState.Refreshing, RefreshState.RefreshReleased -> "正在刷新..."
                RefreshState.RefreshFinish -> "刷新完成"
                else -> "下拉刷新"
            }
        }

        override fun getView(): View = this
        /**
         * Translate: the header slides down together with the content rather than staying fixed
         * behind it.
         */
        override fun getSpinnerStyle() = SpinnerStyle.Translate
        override fun setPrimaryColors(vararg colors: Int) {}
        override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}
        override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}
        override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
        override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
        /**
         * Returns 0 ms, so the layout asks for no extra time in the finished state before it
         * closes the header.
         */
        override fun onFinish(refreshLayout: RefreshLayout, success: Boolean) = 0
        override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}
        override fun isSupportHorizontalDrag() = false
    }
}
