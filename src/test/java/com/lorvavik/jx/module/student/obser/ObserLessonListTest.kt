/*
 * A Robolectric test of the observatory's lesson list, from its knowledge point list to a reported
 * play. It opens the lesson page from an observatory row, loads more lessons, and plays one free
 * lesson and one member lesson, the second before and after the account becomes a member. It then
 * drives the video page's end report by hand. Each click is preceded by clearClickThrottle, and
 * each started activity is read from the application shadow.
 */
package com.lorvavik.jx.module.student.obser

import androidx.fragment.app.FragmentActivity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewAdapter
import com.lorvavik.jx.lib.media.OKVideoView
import com.lorvavik.jx.module.base.commonLogic.VideoPlayPageEvent
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp
import com.lorvavik.jx.module.student.obser.bean.ObserLessonListResp
import com.lorvavik.jx.module.student.obser.widgets.LessonVideoLoadMoreItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import server.ContentApi
import server.waitFor
import server.MemberApi
import server.WebApi

@RunWith(RobolectricTestRunner::class)
class ObserLessonListTest {

    /**
     * Only lesson rows, skipping other item types such as the load-more item; empty while there is
     * no adapter.
     */
    private fun lessons(rv: RecyclerView) = (rv.adapter as? OKRecyclerViewAdapter)?.list.orEmpty().filterIsInstance<ObserLessonListResp.LessonInfo>()

    /**
     * The observatory's first knowledge point opens its lessons: member lessons first, the others
     * behind "load more"; a free one plays at once (1080p), a member one only for a member; the
     * played lesson is reported.
     */
    @Test
    fun listsLessonsPlaysThemBehindTheGateAndReportsThePlay() {
        val app = signedInStudent("7101")
        val kid = ContentApi.firstPointOf("2")
        // the observatory lists the knowledge points; a row opens its lessons
        val observatory = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        observatory.supportFragmentManager.beginTransaction().add(android.R.id.content, ObservatoryFragment()).commitNow()
        val points = observatory.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until at least one knowledge point row is listed.
        waitFor { (points.adapter as? OKRecyclerViewAdapter)?.list.orEmpty().any { it is ObserKListResp.DataItem } }
        clearClickThrottle()
        // Opens the lessons of the point at row index 1, which is the point this test treats as
        // the first one.
        points.rows()[1].performClick()
        // the membership gate opens its dialogs on the recorded top page
        AppPageRecord.register(app)
        val controller = Robolectric.buildActivity(ObserLessonListActivity::class.java, nextStarted()).setup()
        val page = controller.get()
        val rv = page.findViewById<RecyclerView>(R.id.recyclerView)
        // member lessons shown
        waitFor { lessons(rv).size == 2 }
        // Both lessons listed first carry label_sign 1.
        assertEquals(listOf(1, 1), lessons(rv).map { it.label_sign })

        clearClickThrottle()
        rv.rows().first { it is LessonVideoLoadMoreItem }.performClick()
        // other lessons appended
        waitFor { lessons(rv).size == 5 }

        clearClickThrottle()
        // Clicks the row of the third lesson, the first appended one, matched by its name in a row
        // that has a teacher view.
        rv.rows().first { it.findViewById<TextView>(R.id.teacher) != null && lessons(rv)[2].resname in it.findViewById<TextView>(R.id.nameText).text }.performClick()
        // free lesson played
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val free = shadowOf(app).nextStartedActivity
        assertEquals("okay_activity.VideoPlayActivity", free.action)
        // The play url must end with this lesson's resid file.
        assertEquals(true, free.getStringExtra("url")!!.endsWith("/media/weike/${lessons(rv)[2].resid}_2.mp4"))

        val member = lessons(rv)[0]
        fun playMember() {
            clearClickThrottle()
            rv.rows().first { it.findViewById<TextView>(R.id.nameText)?.text?.contains(member.resname) == true }.performClick()
        }
        playMember()
        // member offer shown
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.st_center) != null }
        // For a non-member the member lesson must not start the player.
        assertNull(shadowOf(app).nextStartedActivity)
        ShadowDialog.getLatestDialog().dismiss()

        // After this the same click must play.
        MemberApi.makeMember("7101")
        playMember()
        // member lesson played
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val played = shadowOf(app).nextStartedActivity
        assertEquals(member.resname, played.getStringExtra("title"))

        // the video page reports its end as VideoPlayFragment does
        val url = played.getStringExtra("url")!!
        // Registers a 60 000 ms video, which the report later returns as micduation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), MediaInfo(60_000, 100))
        val video = OKVideoView(page, null).apply { start(url) }
        // Advances the main looper 5 100 ms of playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_100))
        VideoPlayPageEvent.performPageDestroy(page, url, video, played.getStringExtra("sign")!!, 8_000, 5_100)
        // play reported
        waitFor { WebApi.microReports("7101").isNotEmpty() }
        val report = WebApi.microReports("7101").single()
        assertEquals(listOf("13", member.resid, "$kid", "2", "3", "5", "60000"),
            listOf("type", "resid", "kid", "sid", "restype", "scene", "micduation").map { "${report[it]}" })
        // The reported duration must fall between 4 000 and 5 100 ms.
        assertTrue("${report["duration"]}".toLong() in 4_000L..5_100L)
        controller.destroy()
    }
}
