/*
 * Robolectric tests for the magic mirror of weak knowledge points. The mirror fragment is hosted
 * in a blank activity and keeps one child list fragment per tab, keyed by subject id, with null
 * for the "全部" tab. The helpers find a tab's page, read its points from the adapter, and read the
 * drawable resource of a row's degree icon. The tests seed analyses on ContentApi, then check that
 * a grasp level picked on a lesson list, or a point marked learned on its detail page, reaches
 * both the server and the tab.
 */
package com.lorvavik.jx.module.student.obser

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewAdapter
import com.lorvavik.jx.module.base.ui.util.WebActivityExtras
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.obser.bean.MMKnowledgeListResp
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp
import com.lorvavik.jx.module.student.obser.widgets.MMSubjectTabBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ContentApi
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class MagicMirrorTest {

    /**
     * Set by openMirror; the page, points and degreeIcon helpers only work after it.
     */
    private lateinit var main: MagicMirrorMainFragment

    /**
     * Returns null while the tab's page does not exist yet, or if more than one page holds the
     * subject.
     */
    private fun page(subjectId: String?) = main.childFragmentManager.fragments
        .filterIsInstance<MagicMirrorListFragment>().singleOrNull { it.subjectId == subjectId }

    /**
     * Empty while the page, its view or its adapter is missing, so waitFor can poll it safely.
     */
    private fun points(subjectId: String?) = (page(subjectId)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter
            as? OKRecyclerViewAdapter)?.list.orEmpty().filterIsInstance<MMKnowledgeListResp.Item>()

    /**
     * Lays the list out through rows() and returns the drawable resource of the icon in the given
     * row; the page must already exist.
     */
    private fun degreeIcon(subjectId: String?, row: Int) = shadowOf(page(subjectId)!!.requireView()
        .findViewById<RecyclerView>(R.id.recyclerView).rows()[row].findViewById<ImageView>(R.id.image).drawable).createdFromResId

    private fun openMirror() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also {
        main = MagicMirrorMainFragment()
        // commitNow attaches the fragment at once, so its views and child pages can be polled
        // right away.
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, main).commitNow()
    }

    /**
     * "全部" and a tab per subject with weak points, each page listing its points newest first with
     * their grasp degree; a level chosen on a lesson list puts another point in, and the tab shows it.
     */
    @Test
    fun subjectTabsListWeakPointsAndFollowAGraspLevelChange() {
        val app = signedInStudent("7501")
        val math = ContentApi.firstPointOf("2")
        // Seeds a math analysis, subject "2", that places the math point at level C.
        ContentApi.addAnalysis("7501", "2", 1, null, "C", null, math)
        // Seeds a physics analysis, subject "5", at level A. It is added later, so as the newer
        // point it lists first.
        ContentApi.addAnalysis("7501", "5", 1, null, "A", null, ContentApi.firstPointOf("5"))
        val host = openMirror()
        val pager = host.findViewById<ViewPager>(R.id.viewPager)
        // Three pages: "全部" plus one for each seeded subject.
        waitFor { pager.adapter?.count == 3 }
        val tabBar = host.findViewById<MMSubjectTabBar>(R.id.tabBar)
        val tabs = tabBar.findViewById<LinearLayout>(R.id.container)
        assertEquals(listOf("全部", "数学", "物理"), (0 until tabs.childCount).map { tabs.getChildAt(it).findViewById<TextView>(R.id.text).text.toString() })
        waitFor { points(null).size == 2 }
        // Newest first: the physics point (A) comes before the math point (C).
        assertEquals(listOf(R.drawable.ic_mm_k_degree_a, R.drawable.ic_mm_k_degree_c), listOf(0, 1).map { degreeIcon(null, it) })

        tabs.getChildAt(2).performClick()
        waitFor { points("5").size == 1 }
        // Selecting a tab must leave the tab bar shown.
        assertEquals(View.VISIBLE, tabBar.visibility)

        // level B chosen for another math point on its lesson list
        val other = math + 1
        val info = ObserKListResp.DataItem().apply {
            kinfo = ObserKListResp.KInfo().apply { kid = other; kname = "函数的单调性"; ktype = 1; klevel = 3; diff = "1" }
            sinfo = ObserKListResp.SInfo().apply { sid = "2"; sname = "数学" }
        }
        val lessons = Robolectric.buildActivity(ObserLessonListActivity::class.java,
            Intent(app, ObserLessonListActivity::class.java).putExtra("info", info)).setup().get()
        val list = lessons.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the row's mirror button has a listener, since clicking earlier would do
        // nothing.
        waitFor { list.adapter != null && list.rows().first().findViewById<ImageView>(R.id.mmButton).hasOnClickListeners() }
        // Clears the click throttle before each click, as clicks close together would otherwise be
        // dropped.
        clearClickThrottle()
        list.rows().first().findViewById<ImageView>(R.id.mmButton).performClick()
        // Searches every shown dialog for the level text and requires exactly one match.
        val levelB = ShadowDialog.getShownDialogs().mapNotNull { d -> d.window?.decorView?.let { findText(it, "掌握层级B") } }.single()
        clearClickThrottle()
        levelB.performClick()
        // The new point must appear on the "全部" tab without reopening the mirror.
        waitFor { points(null).size == 3 }
        // The server's mirror maps the point id to its level.
        assertEquals("B", ContentApi.mirror("7501")[other])
        // The newest point, now at index 0, shows the B icon.
        assertEquals(R.drawable.ic_mm_k_degree_b, degreeIcon(null, 0))
    }

    /**
     * A weak point opens its detail page, whose "learned" menu, confirmed below level A, moves the
     * point from the mirror to the learned ones, and the tab drops it.
     */
    @Test
    fun knowledgeDetailMarksAPointLearned() {
        val app = signedInStudent("7502")
        val kid = ContentApi.firstPointOf("3")
        // Added first, so after the next line it is the older point and lists second.
        ContentApi.addAnalysis("7502", "3", 1, null, "A", null, kid + 1)
        ContentApi.addAnalysis("7502", "3", 1, null, "C", null, kid)
        openMirror()
        waitFor { points(null).size == 2 }
        // Row 0 is the newest point, kid, which opens its detail page.
        page(null)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).rows()[0].performClick()
        val intent = nextStarted()
        assertEquals(OkayActivityRoute.MMKnowledgeDetailPage.action, intent.action)

        // the detail page's menu, as WebActivity (not in the build yet) calls it
        val detail = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setContentView(View(this)) }
        // Looks up the extras registered under the intent's id and calls the first menu handler,
        // with a fresh ImageView as its anchor.
        WebActivityExtras.get(intent.getStringExtra("__wa_extra_id")!!)!!.menu1Clicked!!(ImageView(detail), detail)
        (findText(shadowOf(app).latestPopupWindow.contentView, "我已学会")!!.parent as View).performClick()
        // Confirms the dialog with its right button.
        ShadowDialog.getLatestDialog().findViewById<View>(com.lorvavik.jx.lib.widget.R.id.st_right).performClick()
        waitFor { detail.isFinishing }
        assertEquals(listOf(kid), ContentApi.learned("7502"))
        assertEquals(false, kid in ContentApi.mirror("7502"))
        // Only the other point remains, compared as its string id.
        waitFor { points(null).map { it.k_id } == listOf("${kid + 1}") }
    }

    /**
     * Depth-first search that returns the first TextView in the tree whose text equals the given
     * string, or null.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
