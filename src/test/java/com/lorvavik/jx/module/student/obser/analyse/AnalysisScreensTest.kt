/*
 * Robolectric tests for the photo analysis screens: the list of analysed photos, the detail of one
 * photo, and the learning-analysis detail. Each test seeds analyses on ContentApi, starts pages
 * through their route or launcher, and resolves the started intent to an activity with
 * startRouted. The tests check which task id each row opens, and whether the success or failure
 * view is shown.
 */
package com.lorvavik.jx.module.student.obser.analyse

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.nextStarted
import com.lorvavik.jx.module.student.obser.rows
import com.lorvavik.jx.module.student.obser.signedInStudent
import com.lorvavik.jx.module.student.obser.startRouted
import server.waitFor
import com.lorvavik.jx.module.student.obser.widgets.AnalysisFailedView
import com.lorvavik.jx.module.student.obser.widgets.AnalysisSucceedView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ContentApi

@RunWith(RobolectricTestRunner::class)
class AnalysisScreensTest {

    /** the photo list groups a month's photos in a row, newest first; a photo opens its detail, whose knowledge rows open the knowledge page */
    @Test
    fun photoListOpensTheDetailOfAPhoto() {
        signedInStudent("7201")
        val kid = ContentApi.firstPointOf("2")
        // Two knowledge points on one analysis, which with the recommendation row gives three
        // detail rows.
        val ok = ContentApi.addAnalysis("7201", "2", 1, null, "C", null, kid, kid + 1)
        // A photo with a failure reason, added after the first, so it is the newer one.
        val failed = ContentApi.addAnalysis("7201", "5", 2, null, null, "照片模糊")
        // Launches by route with no context; the started intent is then resolved to its activity.
        ActRouteUtil.launchOkayActivity(null, OkayActivityRoute.MagicAnalysisListActivity)
        val list = startRouted(nextStarted()).findViewById<RecyclerView>(R.id.rvMagicRecord)
        // photos shown
        waitFor { list.adapter!!.itemCount == 1 }

        val row = list.rows().single()
        // Newest first, so the first cell is the failed photo.
        row.findViewById<View>(R.id.rl0).performClick()
        assertEquals(failed, nextStarted().getLongExtra("task_id", 0))
        row.findViewById<View>(R.id.rl1).performClick()
        val detailIntent = nextStarted()
        assertEquals(ok, detailIntent.getLongExtra("task_id", 0))

        val detail = startRouted(detailIntent)
        val panel = detail.findViewById<ViewGroup>(R.id.flDetailContainer)
        // detail shown
        waitFor { detail.findViewById<View>(R.id.dataLayout).visibility == View.VISIBLE }
        // The knowledge panel stays hidden until the info button is tapped.
        assertEquals(View.GONE, panel.visibility)
        detail.findViewById<View>(R.id.ivShowInfo).performClick()
        val knowledge = panel.findViewById<RecyclerView>(R.id.rvDetails)
        // the recommendation, then the two knowledge points
        assertEquals(3, knowledge.adapter!!.itemCount)
        knowledge.rows().last().findViewById<View>(R.id.llMagicContainer).performClick()
        assertEquals(OkayActivityRoute.MMKnowledgeDetailPage.action, nextStarted().action)
    }

    /** the learning-analysis detail loads by task id and shows the result its status names */
    @Test
    fun learningAnalysisDetailShowsTheResult() {
        val app = signedInStudent("7202")
        val kid = ContentApi.firstPointOf("3")
        val ok = ContentApi.addAnalysis("7202", "3", 1, null, "B", null, kid)
        val failed = ContentApi.addAnalysis("7202", "3", 2, null, null, "没有识别到题目")

        LAnalysisDetailActivity.launcherWithId(app, ok)
        val page = startRouted(nextStarted())
        val data = page.findViewById<ViewGroup>(R.id.dataLayout)
        // result shown
        waitFor { data.childCount == 1 }
        val result = data.getChildAt(0) as AnalysisSucceedView
        // The seeded level "B" shows as the level text of the single knowledge row.
        assertEquals("掌握层级B", result.findViewById<RecyclerView>(R.id.recyclerView).rows().single()
            .findViewById<TextView>(R.id.klevel_tv).text.toString())

        LAnalysisDetailActivity.launcherWithId(app, failed)
        val failedPage = startRouted(nextStarted())
        val failedData = failedPage.findViewById<ViewGroup>(R.id.dataLayout)
        // failure shown
        waitFor { failedData.childCount == 1 }
        val reason = (failedData.getChildAt(0) as AnalysisFailedView).findViewById<TextView>(R.id.remark)
        // The failure view shows the seeded reason at the end of its text.
        assertEquals(true, reason.text.endsWith("没有识别到题目"))
    }
}
