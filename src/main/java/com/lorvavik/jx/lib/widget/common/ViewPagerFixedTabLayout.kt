/*
 * A frame layout that inflates a fixed-tab layout and builds one equal-width tab for each title,
 * linked to a ViewPager. setup checks the titles, clears earlier tabs and stores the selection
 * callback. It then posts a runnable that builds the tabs, sizes the indicator and attaches the
 * page listener. That listener and the runnable share textViews and onSelectChanged with this
 * class.
 */
package com.lorvavik.jx.lib.widget.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.lorvavik.jx.lib.widget.R

class ViewPagerFixedTabLayout : FrameLayout {
    /**
     * Called only when the tab of the page already showing is clicked again; clicking any other
     * tab switches the page instead.
     */
    var onTabClickListener: ((position: Int) -> Unit)? = null
    /**
     * A single instance, so a repeated setup can remove and re-add it without registering the
     * pager listener twice.
     */
    internal val pageListener = ViewPagerFixedTabLayoutPageListener(this)
    internal val textViews = ArrayList<TextView>()
    internal var onSelectChanged: ((textView: TextView, isSelected: Boolean) -> Unit)? =
        null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_viewpager_fixed_tab, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_viewpager_fixed_tab, this)
    }

    /**
     * onSetText 当前元素显示的文字
     * onSelectChanged 选中状态改变
     * setUpIndicator 用于设置indicator，返回indicator的高度
     */
    fun setup(
        viewPager: ViewPager,
        titles: Array<String>,
        onSetText: (position: Int, textView: TextView) -> Unit,
        onSelectChanged: (textView: TextView, isSelected: Boolean) -> Unit,
        setUpIndicator: (indicator: ViewPagerFixedIndicator) -> Int
    ) {
        // Also keeps the runnable from dividing the layout width by zero tabs.
        if (titles.isEmpty()) throw IllegalStateException("title is empty")

        val tabContainer = findViewById<LinearLayout>(R.id.tabContainer)
        // Clearing both the views and the list lets setup be called again without stale tabs.
        tabContainer.removeAllViews()
        textViews.clear()

        this.onSelectChanged = onSelectChanged

        // Deferred with post, so the tabs are built after this call returns, using the layout
        // width known at that point.
        post(
            ViewPagerFixedTabLayoutSetupRunnable(
                this@ViewPagerFixedTabLayout,
                titles,
                viewPager,
                onSetText,
                setUpIndicator
            )
        )
    }
}
