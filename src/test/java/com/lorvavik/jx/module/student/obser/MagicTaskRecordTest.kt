/*
 * Robolectric tests for the task records list, its detail and how MagicPhotoDataHandle orders
 * analysis records. The first test seeds eleven tasks for one student in ContentApi and hosts
 * MagicTaskRecordFragment in a bare FragmentActivity. It pages the list with the refresh layout's
 * load-more. It then follows a row's click into the routed detail activity and opens the info
 * popup.
 */
package com.lorvavik.jx.module.student.obser

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp
import com.lorvavik.jx.module.student.obser.bean.item.LearningAnalysisListBean
import com.lorvavik.jx.module.student.obser.helper.MagicPhotoDataHandle
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ContentApi
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class MagicTaskRecordTest {

    /** the task records page 10 at a time, newest first; a record opens its photos and its counts */
    @Test
    fun recordsPageAndOpenTheirDetail() {
        val app = signedInStudent("7301")
        // Added before the ten others, so, with newest first, it is the one record left for the
        // second page and can only be clicked after loading more.
        val first = ContentApi.addTask("7301", "第一单元测验", "李老师", "2", 20, 12, "还有8题在分析", "http://x/a.png", "http://x/b.png")
        // Ten tasks fill the first page of 10 exactly.
        repeat(10) { ContentApi.addTask("7301", "练习${it + 2}", "李老师", "1", 5, 5, null, "http://x/$it.png") }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MagicTaskRecordFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.rvMagicRecord)
        // first page shown
        waitFor { list.adapter?.itemCount == 10 }
        host.findViewById<SmartRefreshLayout>(R.id.rfMagic).autoLoadMore(0)
        // second page appended
        waitFor { list.adapter!!.itemCount == 11 }

        list.rows().first { it.findViewById<TextView>(R.id.tv_taskname).text == "第一单元测验" }.performClick()
        val intent = shadowOf(app).nextStartedActivity
        // Compared with the id addTask returned; 0 is the default if the extra is missing.
        assertEquals(first, intent.getLongExtra("taskId", 0))
        val detail = startRouted(intent)
        // photos shown
        waitFor { detail.findViewById<ViewPager>(R.id.rvMagicRecord).adapter!!.count == 2 }
        detail.findViewById<View>(R.id.illustrationIcon).performClick()
        // The icon click opened this popup; its three texts come from the first task's 20
        // questions, 12 analysed and its hint.
        val info = shadowOf(app).latestPopupWindow.contentView
        assertEquals(listOf("共20题", "已分析12题", "还有8题在分析"),
            listOf(R.id.tv_sum, R.id.tv_any, R.id.tv_hint).map { info.findViewById<TextView>(it).text.toString() })
    }

    /** the analysis records put one without a time last */
    @Test
    fun analysisWithoutTimeGoesLast() {
        // Zero stands for a record without a time; the other value is epoch milliseconds.
        val items = listOf(0L, 1_685_000_000_000L).map { t -> LearningAnalysisListResp.Item().apply { created_at = t } }
        val rows = MagicPhotoDataHandle.getViewListData(MagicPhotoDataHandle.getHashMapbyList(items))
        assertEquals(0L, (rows.last() as LearningAnalysisListBean).list[0].created_at)
    }
}
