/*
 * A loading indicator view that inflates ok_chat_layout_simple_progress into itself, for use as a
 * SmartRefreshLayout header or footer. Apart from the inflated layout it behaves like the refresh
 * footer: every callback is empty or returns a constant.
 */
package com.lorvavik.phone.im.ui.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.lorvavik.phone.im.ui.R
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class OkChatSimpleSmartRefreshLayoutLoading(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    RefreshHeader, RefreshFooter {

    init {
        // attachToRoot is true, so the inflated views become direct children of this FrameLayout
        // rather than a separate returned view.
        LayoutInflater.from(context).inflate(R.layout.ok_chat_layout_simple_progress, this, true)
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    /**
     * Zero means no delay before the layout collapses once loading finishes.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun getView(): View {
        // The refresh layout measures and positions this FrameLayout itself as the indicator.
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(vararg colors: Int) {}

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {

    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    /**
     * Returns true whatever the flag is, and the view does not change.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        return true
    }


    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    /**
     * Plain methods with empty bodies, not interface overrides.
     */
    fun onReleasing(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {

    }

    fun onPullingDown(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {

    }
}
