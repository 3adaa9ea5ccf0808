/*
 * A refresh indicator view that inflates ok_chat_layout_refresh_footer into itself and can be
 * registered as either the header or the footer of a SmartRefreshLayout. Every callback either
 * does nothing or returns a constant, so the inflated content stays the same whatever the drag
 * offset or refresh state, and it moves along with the content.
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

class OkChatSimpleSmartRefreshLayoutFooter(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    RefreshHeader,
    RefreshFooter {

    init {
        LayoutInflater.from(context).inflate(R.layout.ok_chat_layout_refresh_footer, this, true)
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    /**
     * Returning 0 asks the layout to wait no extra milliseconds before it collapses after a
     * refresh or load finishes.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun getView(): View {
        return this
    }

    /**
     * Translate means the view slides in together with the content instead of being stretched or
     * held fixed behind it.
     */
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
     * Returns true for any input and leaves the view unchanged.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        return true
    }


    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    /**
     * These four methods are not overrides of RefreshHeader or RefreshFooter, so the layout cannot
     * call them through those interfaces.
     */
    fun onReleasing(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {

    }

    fun onPullingUp(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
    }

    fun onPullReleasing(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
    }

    fun onPullingDown(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
    }
}
