/*
 * Builds a row of equal-width text tabs bound to a ViewPager, with an indicator the caller sizes.
 * setup clears old tabs, then after layout creates one TextView per title, wires clicks to the
 * pager and registers a page listener that restyles tabs through the callback setup stored.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.ocr.R
import kotlinx.android.synthetic.main.ocr_viewpager_fixed_tab.view.*

class OcrViewPagerFixedTabLayout : FrameLayout {
    // Index in this list matches the ViewPager page index used by pageListener.
    private val textViews = ArrayList<TextView>()
    private var onSelectChanged: ((TextView, Boolean) -> Unit)? = null
    private val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        // With three tabs and position 1 the calls are (tab0, false), (tab1, true), (tab2, false).
        override fun onPageSelected(position: Int) {
            textViews.forEachIndexed { index, textView ->
                onSelectChanged?.invoke(textView, index == position)
            }
        }
    }

    // Fires only when the current tab is clicked again; other tabs switch the page instead.
    var onTabClickListener: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.ocr_viewpager_fixed_tab, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.ocr_viewpager_fixed_tab, this)
    }

    fun setup(
        viewPager: ViewPager,
        titles: Array<String>,
        onSetText: (Int, TextView) -> Unit,
        onSelectChanged: (tv: TextView, select: Boolean) -> Unit,
        setUpIndicator: (indicator: OcrViewPagerFixedIndicator) -> Int
    ) {
        // Zero titles would make the width division below divide by zero.
        check(titles.isNotEmpty()) {
            "title is empty"
        }

        // Clearing both lets setup run again without duplicate tabs.
        tabContainer.removeAllViews()
        textViews.clear()

        this.onSelectChanged = onSelectChanged

        // Tabs share the measured width equally, so build them once laid out
        post {
            // Integer division: 1080 px and 4 titles give 270 px each; any remainder stays empty.
            val w = width / titles.size
            titles.forEachIndexed { index, s ->
                val tv = TextView(context).apply {
                    textViews.add(this)
                    layoutParams = FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT)
                    gravity = Gravity.CENTER
                    isSingleLine = true
                    textSize = 15f
                    text = s

                    this@OcrViewPagerFixedTabLayout.tabContainer.addView(this)

                    setOnClickListener {
                        if (viewPager.currentItem == index) {
                            onTabClickListener?.invoke(index)
                        } else {
                            viewPager.currentItem = index
                        }
                    }
                }

                onSetText(index, tv)
            }

            // The callback configures the indicator and returns its height in pixels.
            val indicatorHeight = setUpIndicator(indicator)
            indicator.layoutParams.height = indicatorHeight
            indicator.requestLayout()

            // Applies the selected/unselected styling once so the current tab starts selected before
            // any page change fires.
            pageListener.onPageSelected(viewPager.currentItem)

            // Removing first keeps one registration when setup is repeated on the same pager.
            viewPager.removeOnPageChangeListener(pageListener)
            viewPager.addOnPageChangeListener(pageListener)
        }
    }
}
