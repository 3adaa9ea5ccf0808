/*
 * Builds rows the way a RecyclerView would, in three steps: a view type from getItemViewType, a
 * holder from onCreateViewHolder, then onBindViewHolder. This checks that each list element is
 * handled by the item registered for its class. The footer beans' text lands in R.id.text, the
 * error item's constructor argument becomes the row height, and showLine makes line1 visible. A
 * second test checks that custom rows read their attributes, and checks the unread badge's
 * formatting.
 */
package com.lorvavik.jx.lib.widget.recyclerView

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lorvavik.jx.lib.startedActivity
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.list.ListItem1
import com.lorvavik.jx.lib.widget.skin.list.ListItem5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OKRecyclerViewAdapterTest {

    /** each row is built by the item registered for its data's class: loading, error and no-more footers */
    @Test
    fun footersFollowTheirBeans() {
        val parent = FrameLayout(startedActivity())
        val adapter = OKRecyclerViewAdapter().apply {
            register(CommonLoadingFooterItemBean::class.java, LoadingItem())
            register(CommonErrorFooterItemBean::class.java, ErrorItem(120))
            register(CommonNoMoreFooterItemBean::class.java, NoMoreItem(showLine = true))
            list += CommonLoadingFooterItemBean().apply { text = "加载中" }
            list += CommonErrorFooterItemBean().apply { text = "加载失败" }
            list += CommonNoMoreFooterItemBean().apply { text = "没有更多了" }
        }
        // Rows keep list order, so rows[1] is the error footer and rows[2] the no-more footer.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }.itemView
        }
        assertEquals(listOf("加载中", "加载失败", "没有更多了"), rows.map { it.findViewById<TextView>(R.id.text).text.toString() })
        assertEquals(120, rows[1].layoutParams.height)
        assertEquals(View.VISIBLE, rows[2].findViewById<View>(R.id.line1).visibility)

        // Position 3 is this String, whose class has no registered item; the lambda covers both
        // the view-type lookup and holder creation, so the exception may come from either.
        adapter.list += "unregistered"
        assertThrows(IllegalStateException::class.java) { adapter.onCreateViewHolder(parent, adapter.getItemViewType(3)) }
    }

    /** rows take their texts and red dot from XML; the unread count caps at 99+ and hides at 0 */
    @Test
    fun rowsShowTheirSettings() {
        val activity = startedActivity()
        // The attribute set is built in code, so the title and the red-dot flag come only from
        // these two attributes.
        val row = ListItem1(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.li1_title, "设置").addAttribute(R.attr.li1_showNotice, "true").build())
        assertEquals("设置", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.red).visibility)

        val messages = ListItem5(activity, Robolectric.buildAttributeSet().build())
        val unread = messages.findViewById<TextView>(R.id.unread)
        // 120 is over the cap, so the badge reads 99+; a count of 0 hides the badge as GONE
        // instead of showing 0.
        messages.setUnReadCount(120)
        assertEquals("99+", unread.text.toString())
        messages.setUnReadCount(0)
        assertEquals(View.GONE, unread.visibility)
    }
}
