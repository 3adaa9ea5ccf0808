/*
 * Keeps tab highlighting in step with the pager. On each page selection it reports every tab to
 * the layout's onSelectChanged callback, passing true only for the selected index. Scroll events
 * are ignored.
 */
package com.lorvavik.jx.lib.widget.common

import android.widget.TextView

import androidx.viewpager.widget.ViewPager

internal class ViewPagerFixedTabLayoutPageListener(private val layout: ViewPagerFixedTabLayout) :
    ViewPager.OnPageChangeListener {

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageSelected(currentPosition: Int) {
        // Matches tabs to pages by list index; if no callback is set, nothing happens.
        layout.textViews.forEachIndexed { index, textView ->
            layout.onSelectChanged?.invoke(textView, index == currentPosition)
        }
    }
}
