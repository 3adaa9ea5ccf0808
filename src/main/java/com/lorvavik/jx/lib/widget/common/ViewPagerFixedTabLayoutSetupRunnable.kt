/*
 * Builds the tab row once the layout has a width. It creates a centered, single-line TextView for
 * each title and gives each a click handler that drives the pager. It then lets the caller style
 * each tab and configure the indicator, applies the indicator height, and marks the current page.
 * Finally it attaches the shared page listener.
 */
package com.lorvavik.jx.lib.widget.common

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.lorvavik.jx.lib.widget.R

internal class ViewPagerFixedTabLayoutSetupRunnable(
    private val layout: ViewPagerFixedTabLayout,
    private val titles: Array<String>,
    private val viewPager: ViewPager,
    private val onSetText: (position: Int, textView: TextView) -> Unit,
    private val setUpIndicator: (indicator: ViewPagerFixedIndicator) -> Int
) : Runnable {

    override fun run() {
        // Integer division: a width of 1000 with 3 titles gives tabs 333 px wide, leaving 1 px
        // unused.
        val width = layout.width / titles.size
        titles.forEachIndexed { index, title ->
            val textView = TextView(layout.context)
            layout.textViews.add(textView)
            textView.layoutParams = FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT)
            textView.gravity = Gravity.CENTER
            textView.setSingleLine(true)
            textView.textSize = 15f
            textView.text = title
            layout.findViewById<LinearLayout>(R.id.tabContainer).addView(textView)
            // The index is captured per tab, so each click compares against its own page.
            textView.setOnClickListener {
                if (viewPager.currentItem == index) {
                    layout.onTabClickListener?.invoke(index)
                } else {
                    viewPager.currentItem = index
                }
            }

            // Runs after the default styling, so the caller's changes override it.
            onSetText(index, textView)
        }

        // The callback's return value becomes the indicator's height.
        val indicatorHeight = setUpIndicator(layout.findViewById(R.id.indicator))
        layout.findViewById<ViewPagerFixedIndicator>(R.id.indicator).layoutParams.height = indicatorHeight
        layout.findViewById<ViewPagerFixedIndicator>(R.id.indicator).requestLayout()

        // The initial highlight is the tab of viewPager.currentItem.
        layout.pageListener.onPageSelected(viewPager.currentItem)

        // Removing first keeps a repeated setup from adding the same listener twice.
        viewPager.removeOnPageChangeListener(layout.pageListener)
        viewPager.addOnPageChangeListener(layout.pageListener)
    }
}
