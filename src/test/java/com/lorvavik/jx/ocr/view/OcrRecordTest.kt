/*
 * Robolectric tests for the student's photo records, with data seeded in OcrApi for one signed-in
 * student per test. records() opens the records activity the way the main screen does. next()
 * turns each started intent into the activity it names, so each test follows the app's own routes:
 * list, grid, detail. page() and row() reach into the fragments and lists, and row() waits for
 * them, since the data arrives asynchronously. The last test also checks the older record grid's
 * data handler directly.
 */
package com.lorvavik.jx.ocr.view

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrClapRecordAdapter
import com.lorvavik.jx.ocr.model.OcrAnyRecordDataHandler
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecordViewBean
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecrdResp
import com.lorvavik.jx.ocr.model.bean.ClapDetailData
import com.lorvavik.jx.ocr.signInStudent
import com.lorvavik.jx.ocr.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.BackendServer
import server.OcrApi
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class OcrRecordTest {

    /**
     * Milliseconds in one day.
     */
    private val day = 24 * 60 * 60 * 1000L
    /**
     * Parsed in the default time zone; noon keeps the date the same when whole days are
     * subtracted.
     */
    private val may31 = SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2023-05-31 12:00")!!.time
    /**
     * Two question boxes of four floats each, shared by the tests; details of photos added with
     * them count two questions.
     */
    private val twoQuestions = listOf(floatArrayOf(10f, 10f, 200f, 80f), floatArrayOf(10f, 100f, 200f, 180f))

    /** the records as the student's main screen opens them */
    private fun records(): FragmentActivity {
        // Only queues the intent; next() picks it up and builds the activity.
        OcrRecordActivity.launcherActivity(RuntimeEnvironment.getApplication())
        return next(OcrRecordActivity::class.java)
    }

    /**
     * single() fails unless exactly one fragment of that type is attached; requireView throws if
     * its view is not yet created.
     */
    private inline fun <reified T : Fragment> FragmentActivity.page(): View =
        supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    private fun <T : FragmentActivity> next(type: Class<T>): T {
        // Takes the next queued intent. The class name is checked first, so a wrong route fails
        // here instead of building an activity from an intent meant for another screen.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun RecyclerView.row(position: Int): View {
        // A RecyclerView creates view holders only for laid-out positions, so this waits until the
        // row is bound.
        waitFor("row $position shown") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** 21 clap records a page, grouped by month in rows of 3; a tile opens its photo among all loaded */
    @Test
    fun clapRecordsPageByMonthAndOpenADetail() {
        signInStudent("clap-1")
        // every other day back from May 31: 16 photos in May, 6 in April
        val photos = (0 until 22).map { OcrApi.addPhoto("clap-1", null, "http://img/c$it.jpg", may31 - it * 2 * day, twoQuestions) }
        // One knowledge point each, so a detail reports two questions and one point.
        photos.forEach { OcrApi.finish(it, "一元二次方程") }
        val page = records().page<OcrClapRecordFragment>()
        val list = page.findViewById<RecyclerView>(R.id.rvMagicRecord)
        val adapter = { list.adapter as OcrClapRecordAdapter }
        // mdatas maps a month key to its rows; each row's list size is its tile count, and a
        // missing month gives null.
        fun rowSizes(month: String) = adapter().mdatas[month]?.map { it.list.size }

        waitFor("first page") { adapter().itemCount > 0 }
        // The first page holds 21 records: 16 in May make five rows of 3 and one of 1, and the
        // remaining 5 in April make 3 and 2.
        assertEquals(listOf(3, 3, 3, 3, 3, 1), rowSizes("2023-05"))
        assertEquals(listOf(3, 2), rowSizes("2023-04"))
        assertEquals("2023年05月", list.row(0).findViewById<TextView>(R.id.tv_time).text.toString())
        page.findViewById<OKRefreshLayout>(R.id.rfMagic).autoLoadMore(0)
        // The second page brings only the 22nd photo, which fills April's short row instead of
        // starting a new one.
        waitFor("second page tops up April's last row") { rowSizes("2023-04") == listOf(3, 3) }
        page.findViewById<OKRefreshLayout>(R.id.rfMagic).autoLoadMore(0)
        // A third load finds nothing more and says so in a toast.
        waitFor("the end told") { ShadowToast.getTextOfLatestToast() == "没有更多内容了" }

        // rl1 is the second tile of the first row, so the detail opens at index 1 among all 22
        // loaded photos.
        list.row(0).findViewById<View>(R.id.rl1).performClick()
        val detail = next(OcrClapRecordDetailActivity::class.java)
        val pager = detail.findViewById<ViewPager>(R.id.teach_anyviewpager)
        assertEquals(22, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals("本次拍照题目中2个不会的题，诊断出1个薄弱的知识点", detail.findViewById<TextView>(R.id.tv_info).text.toString())
    }

    /** a record's detail draws the questions marked on the photo into it */
    @Test
    fun detailDrawsTheMarkedQuestionsIntoThePhoto() {
        signInStudent("marks-1")
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Serves a real 400 x 300 PNG from the local server, so the detail decodes actual pixels.
        Backend.server.on("ocr-test/photo.png") { BackendServer.Raw(png.toByteArray()) }
        // One box marked on the photo; it is drawn as a single mark below.
        val photo = OcrApi.addPhoto("marks-1", null, Backend.server.url() + "/ocr-test/photo.png", may31, listOf(floatArrayOf(40f, 40f, 360f, 120f)))
        OcrClapRecordDetailActivity.launcherActivityFromPush(RuntimeEnvironment.getApplication(), photo.photoId)
        val pager = next(OcrClapRecordDetailActivity::class.java).findViewById<ViewPager>(R.id.teach_anyviewpager)
        // Only one photo, so the pager holds a single page.
        waitFor("the page") { pager.childCount == 1 }
        val image = pager.getChildAt(0).findViewById<ImageView>(R.id.ivMagicPhoto)
        // the photo redrawn fitted into the page (320 wide), its marks with it
        waitFor("the photo with its marks") { (image.drawable as? BitmapDrawable)?.bitmap?.width == 320 }
        // Robolectric's canvas lists what was drawn into a bitmap: the photo, then the mark (36 x 22 dp)
        // of the question marked as not known
        val drawn = shadowOf((image.drawable as BitmapDrawable).bitmap).description
        // The description is the assertion message, so a failure shows what was drawn.
        assertTrue(drawn, drawn.startsWith("Bitmap at (0,0) with width 400 and height 300") && "Bitmap (36 x 22)" in drawn)
    }

    /** no clap records: the JK tab opens; a row opens the instruction's photo grid, a photo its detail */
    @Test
    fun jkRecordsOpenThePhotoGridAndADetail() {
        signInStudent("jk-1")
        // Two subjects, so the row's subject container gets two children.
        val instruction = OcrApi.addInstruction("jk-1", "王老师", "第三章练习", "拍下第12页", 7, "数学", "物理")
        // Times one millisecond apart give the three photos a fixed order.
        val photos = (0 until 3).map { OcrApi.addPhoto("jk-1", instruction.instructId, "http://img/j$it.jpg", may31 + it, twoQuestions) }
        OcrApi.finish(photos[0], "勾股定理")
        // The second photo fails with a reason that its detail shows.
        OcrApi.fail(photos[1], "照片模糊")
        val activity = records()
        // With no clap records, the records switch to the JK tab at index 1.
        waitFor("the JK tab opened") { activity.findViewById<ViewPager>(R.id.record_viewPager).currentItem == 1 }

        val row = activity.page<OcrJKRecordFragment>().findViewById<RecyclerView>(R.id.rvMagicRecord).row(0)
        assertEquals("3张", row.findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals("第三章练习", row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(2, row.findViewById<LinearLayout>(R.id.subjectContainer).childCount)
        row.performClick()
        val grid = next(OcrJkRecordThumbnailImageListActivity::class.java)
        assertEquals("第三章练习", grid.findViewById<TextView>(R.id.titleTextView).text.toString())
        // The second photo in the grid opens the detail at index 1, shown as 2/3 with photos[1]'s
        // fail reason.
        grid.findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()

        val detail = next(OcrJkRecordDetailActivity::class.java)
        assertEquals(1, detail.findViewById<ViewPager>(R.id.teach_anyviewpager).currentItem)
        assertEquals("2/3", detail.findViewById<TextView>(R.id.tv_index).text.toString())
        assertEquals("照片模糊", detail.findViewById<TextView>(R.id.tv_fail_reason).text.toString())
    }

    /** a push or list naming a photo the list lacks shows the first photo (it indexed -1) */
    @Test
    fun detailOfAPhotoNotInTheListShowsTheFirstPhoto() {
        signInStudent("jk-2")
        val instruction = OcrApi.addInstruction("jk-2", "李老师", "周末作业", "拍下试卷", 7, "英语")
        val photos = (0 until 2).map { OcrApi.addPhoto("jk-2", instruction.instructId, "http://img/k$it.jpg", may31, twoQuestions) }
        OcrApi.finish(photos[0], "被动语态", "定语从句")
        // 1L names no photo of this instruction, so the lookup gives -1 and the detail falls back
        // to the first photo.
        OcrJkRecordDetailActivity.launcherActivityFromPush(RuntimeEnvironment.getApplication(), instruction.instructId, 1L)
        val jk = next(OcrJkRecordDetailActivity::class.java)
        // from a push the result panel opens and loads the photo's analysis
        waitFor("analysis of the first photo") {
            jk.findViewById<TextView>(R.id.tv_info)?.text?.toString() == "本次拍照题目中2个不会的题，诊断出2个薄弱的知识点"
        }
        // The first of the instruction's two photos.
        assertEquals("1/2", jk.findViewById<TextView>(R.id.tv_index).text.toString())

        val clapList = arrayListOf(ClapDetailData().apply { photoId = 7 }, ClapDetailData().apply { photoId = 8 })
        // Photo id 9 is not among the list's ids 7 and 8, so the pager starts at 0.
        OcrClapRecordDetailActivity.launcherActivityFromRecordList(RuntimeEnvironment.getApplication(), 9, clapList)
        assertEquals(0, next(OcrClapRecordDetailActivity::class.java).findViewById<ViewPager>(R.id.teach_anyviewpager).currentItem)
    }

    /** a detail opened from the list without its records, as after the process was restored, loads them */
    @Test
    fun detailWithoutItsListLoadsTheRecord() {
        signInStudent("jk-3")
        val instruction = OcrApi.addInstruction("jk-3", "王老师", "第四章练习", "拍下第20页", 7, "数学")
        val photos = (0 until 2).map { OcrApi.addPhoto("jk-3", instruction.instructId, "http://img/m$it.jpg", may31 + it, twoQuestions) }
        // An empty list is passed, so the detail must fetch the instruction's photos itself;
        // photos[1] is the second of two.
        OcrJkRecordDetailActivity.launcherActivityFromRecordList(RuntimeEnvironment.getApplication(), "第四章练习",
            instruction.instructId, photos[1].photoId, arrayListOf())
        val jk = next(OcrJkRecordDetailActivity::class.java)
        waitFor("the instruction's photos") { jk.findViewById<TextView>(R.id.tv_index).text.toString() == "2/2" }

        val clap = OcrApi.addPhoto("jk-3", null, "http://img/c.jpg", may31, twoQuestions)
        // The clap detail likewise gets an empty list and loads the one record by its id.
        OcrClapRecordDetailActivity.launcherActivityFromRecordList(RuntimeEnvironment.getApplication(), clap.photoId, arrayListOf())
        val detail = next(OcrClapRecordDetailActivity::class.java)
        waitFor("the photo") { detail.findViewById<ViewPager>(R.id.teach_anyviewpager).adapter?.count == 1 }
    }

    /** without records both tabs show their empty page and the records stay on the first tab */
    @Test
    fun emptyRecordsShowTheEmptyPages() {
        signInStudent("empty-1")
        val activity = records()
        val clap = activity.page<OcrClapRecordFragment>()
        waitFor("clap records empty") { clap.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        val jk = activity.page<OcrJKRecordFragment>()
        waitFor("JK records empty") { jk.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        // Unlike the JK-only case, empty records keep the first tab.
        assertEquals(0, activity.findViewById<ViewPager>(R.id.record_viewPager).currentItem)
    }

    /** a record without a time goes last, in a row of its own without a month label */
    @Test
    fun recordWithoutTimeGoesLastWithoutLabel() {
        signInStudent("notime-1")
        // Time 0 stands for a record without a time.
        OcrApi.addPhoto("notime-1", null, "http://img/n0.jpg", 0, twoQuestions)
        OcrApi.addPhoto("notime-1", null, "http://img/n1.jpg", may31, twoQuestions)
        val list = records().page<OcrClapRecordFragment>().findViewById<RecyclerView>(R.id.rvMagicRecord)
        waitFor("records shown") { list.adapter!!.itemCount == 2 }
        assertEquals("2023年05月", list.row(0).findViewById<TextView>(R.id.tv_time).text.toString())
        // The timeless record's row hides the month label but still shows its first tile, rl0.
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.tv_time).visibility)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.rl0).visibility)
        // the older record grid sorts such a record last too
        val items = listOf(0L, may31).map { t -> OcrAnyRecrdResp.Item().apply { createAt = t } }
        // The older handler is fed raw items and must also put the zero-time item in the last row.
        val rows = OcrAnyRecordDataHandler.getViewListData(OcrAnyRecordDataHandler.getHashMapbyList(items))
        assertEquals(0L, ((rows.last() as OcrAnyRecordViewBean).list[0] as OcrAnyRecrdResp.Item).createAt)
    }
}
