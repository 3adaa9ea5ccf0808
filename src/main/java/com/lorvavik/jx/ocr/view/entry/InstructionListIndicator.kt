/*
 * Slides the marker child p along a track as a three-page ViewPager scrolls. bindViewPager moves
 * the one page-change listener from the previous pager to the new one. It then places the marker
 * for the current page, waiting for the first layout if the width is not known yet.
 */
package com.lorvavik.jx.ocr.view.entry

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.ocr.R

class InstructionListIndicator: FrameLayout {

    private var lastViewPager: ViewPager? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.ocr_view_instruction_list_indicator, this, true)
    }

    private val listener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val width = width
            // Before layout the width is 0, so positioning is skipped. The layout listener in
            // bindViewPager repeats the call once the width is known.
            if (width < 1) {
                return
            }
            // Each page moves the marker by 30/140 of the width. For example, with width 280 the
            // step is 60, so position 1 at offset 0.5 gives translationX 90.
            val trackSize = width / 140f * 30f
            val p = findViewById<View>(R.id.p)
            p.translationX = (position * trackSize + positionOffset * trackSize)
        }

        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageSelected(position: Int) {}
    }

    fun bindViewPager(view: ViewPager) {
        // This throws if the pager has no adapter or its page count is not exactly 3.
        check(view.adapter!!.count == 3)

        lastViewPager?.removeOnPageChangeListener(listener)
        lastViewPager = view
        // Removing before adding prevents a duplicate registration when the same pager is bound
        // again.
        view.removeOnPageChangeListener(listener)
        view.addOnPageChangeListener(listener)
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener is one-shot: it removes itself so only the first layout
                    // repositions the marker.
                    v.removeOnLayoutChangeListener(this)
                    listener.onPageScrolled(view.currentItem, 0f, 0)
                }
            })
            return
        }
        listener.onPageScrolled(view.currentItem, 0f, 0)
    }

}
