/*
 * Builds a horizontally scrolling row of subject tabs from a list of items, keeps one tab styled
 * as selected, and passes taps to a callback from the caller. setData stores the list and
 * callback, then makeLayout rebuilds every tab and marks the first one selected without firing the
 * callback. Each tab's click listener restyles all tabs as unselected, highlights itself, scrolls
 * itself to the center and then invokes the callback. setCurrentItem reuses that path through
 * performClick, while scrollToCenter only moves the scroll view.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.log.OkayLog
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.bean.MMSubjectListResp
import com.lorvavik.jx.module.student.obser.util.scrollToCenter

class MMSubjectTabBar : FrameLayout {

    /**
     * Stays null until setData is first called; in that case makeLayout builds no tabs.
     */
    private var itemList: List<MMSubjectListResp.Item>? = null


    private var clickCallback: ((MMSubjectListResp.Item) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Attaches the bar layout to this view, so the later lookups of scrollLayout and container
        // find views inside it.
        LayoutInflater.from(context).inflate(R.layout.mm_layout_subject_list_bar, this, true)
    }

    fun setData(
        list: List<MMSubjectListResp.Item>,
        onClick: (MMSubjectListResp.Item) -> Unit
    ) {
        this.itemList = list
        this.clickCallback = onClick
        makeLayout()
    }

    private fun makeLayout() {
        val scrollLayout = findViewById<HorizontalScrollView>(R.id.scrollLayout)
        // Moves back to the start so a rebuilt list does not open at an earlier scroll offset.
        scrollLayout.scrollX = 0

        val container = findViewById<LinearLayout>(R.id.container)
        // Removes the tabs from any earlier setData call so they are not added twice.
        container.removeAllViews()
        val textColor = Color.parseColor("#ADB6C4")
        val itemMargin = U.dp2px(10)
        // Each tab is inflated against container without being attached, so it gets
        // LinearLayout.LayoutParams, which the margin cast below relies on.
        itemList?.forEachIndexed { index, item ->
            val itemLayout = LayoutInflater.from(context).inflate(
                R.layout.mm_layout_subject_tab,
                findViewById<LinearLayout>(R.id.container),
                false
            )
            itemLayout.findViewById<TextView>(R.id.text).text = item.subject_name
            itemLayout.findViewById<TextView>(R.id.text)
                .setTextColor(if (index == 0) Color.WHITE else textColor)

            if (index == 0) {
                itemLayout.findViewById<TextView>(R.id.text)
                    .setTypeface(
                        Typeface.defaultFromStyle(
                            Typeface.BOLD
                        )
                    )
            } else {
                itemLayout.findViewById<TextView>(R.id.text)
                    .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }
            itemLayout.findViewById<MMSubjectTabBG>(R.id.bg).setSelectState(index == 0)
            // Every tab after the first gets a 10dp left margin, so three tabs have two 10dp gaps
            // and no leading gap.
            if (index != 0) {
                val params = itemLayout.layoutParams as LinearLayout.LayoutParams
                params.leftMargin = itemMargin
            }
            findViewById<LinearLayout>(R.id.container).addView(itemLayout)

            itemLayout.setOnClickListener {
                // reset all tabs to unselected, then highlight the clicked one
                val container = findViewById<LinearLayout>(R.id.container)
                val childCount = container.childCount
                for (i in 0 until childCount) {
                    val childAt = findViewById<LinearLayout>(R.id.container).getChildAt(i)
                    childAt.findViewById<MMSubjectTabBG>(R.id.bg).setSelectState(false)
                    childAt.findViewById<TextView>(R.id.text).setTextColor(textColor)
                    childAt.findViewById<TextView>(R.id.text).setTypeface(
                        Typeface.defaultFromStyle(
                            Typeface.NORMAL
                        )
                    )
                }

                itemLayout.findViewById<MMSubjectTabBG>(R.id.bg).setSelectState(true)
                itemLayout.findViewById<TextView>(R.id.text).setTextColor(Color.WHITE)
                itemLayout.findViewById<TextView>(R.id.text)
                    .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

                val scrollLayout = findViewById<HorizontalScrollView>(R.id.scrollLayout)
                scrollLayout.scrollToCenter(itemLayout)

                // Runs last, after restyling and scrolling, and also for taps started by
                // setCurrentItem.
                clickCallback?.invoke(item)
            }

        }
    }

    fun setCurrentItem(index: Int) {
        // Treats -1 as "not found": the call logs only in debug builds and otherwise does nothing.
        if (index == -1) {
            val globalLogTag = OkayLog.globalLogTag
            if (U.isDebugAPK()) {
                Log.e(globalLogTag, "${this::class.java.simpleName} setCurrentItem() fail, index:$index")
            }
            return
        }
        val childAt = findViewById<LinearLayout>(R.id.container).getChildAt(index)
        // Goes through the tab's click listener, so the caller's callback fires just as it does
        // for a user tap.
        childAt.performClick()
    }

    fun scrollToCenter(index: Int) {
        if (index == -1) {
            val globalLogTag = OkayLog.globalLogTag
            if (U.isDebugAPK()) {
                Log.e(globalLogTag, "${this::class.java.simpleName} scrollToCenter() fail, index:$index")
            }
            return
        }
        val childAt = findViewById<LinearLayout>(R.id.container).getChildAt(index)
        // Only scrolls; the selection styling and the callback are left unchanged.
        scrollToCenter(childAt)
    }


    private fun scrollToCenter(view: View) {
        val scrollLayout = findViewById<HorizontalScrollView>(R.id.scrollLayout)
        scrollLayout.scrollToCenter(view)
    }

}
