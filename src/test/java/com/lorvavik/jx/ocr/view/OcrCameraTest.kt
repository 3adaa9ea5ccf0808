package com.lorvavik.jx.ocr.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushDelivery
import com.blankj.utilcode.util.Utils
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrClapKFlowAdapter
import com.lorvavik.jx.ocr.signInStudent
import com.lorvavik.jx.ocr.view.entry.OcrEntryPage
import com.lorvavik.jx.ocr.widget.OcrFlowView
import com.lorvavik.jx.module.service.texts
import com.lorvavik.jx.module.service.viewWithText
import com.lorvavik.jx.module.student.login.AccountKit.nextStarted
import com.lorvavik.jx.module.student.obser.analyse.MagicAnalysisDetailActivity
import com.lorvavik.phone.ocr.api.OCRApi
import com.lorvavik.sdk.smartstorage.provider.UploadProvider
import com.wonderkiln.camerakit.CameraView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.OcrApi
import server.waitFor
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class OcrCameraTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // as Android does at process start for the manifest's provider (the upload SDK's)
        Robolectric.setupContentProvider(UploadProvider::class.java)
    }

    private val connectivity get() = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var restore = {}
    private var controller: ActivityController<OcrCameraActivity>? = null
    private var olderCamera: ActivityController<OCR_CameraActivity>? = null

    @After
    fun tearDown() {
        System.clearProperty(CameraView.PHOTO_PROPERTY)
        restore()
        // the camera, its sensors and the OCR observers stop with the screen
        controller?.pause()?.stop()?.destroy()
        olderCamera?.pause()?.stop()?.destroy()
    }

    /**
     * A white 320 x 470 page with a question at each top: two text lines, or one; onTable, the page lies at (30, 45) of a 400 x 588 photo of a dark table.
     * The lines are solid bars, or with words, broken into words as printed text is.
     */
    private fun photo(vararg tops: Int, lines: Int = 2, onTable: Boolean = false, words: Boolean = false): File {
        val image = if (onTable) BufferedImage(400, 588, BufferedImage.TYPE_INT_RGB) else BufferedImage(320, 470, BufferedImage.TYPE_INT_RGB)
        with(image.createGraphics()) {
            if (onTable) {
                color = Color(40, 40, 40)
                fillRect(0, 0, 400, 588)
                translate(30, 45)
            }
            color = Color.WHITE
            fillRect(0, 0, 320, 470)
            color = Color.BLACK
            tops.forEach {
                fillRect(30, it, 260, 8)
                if (lines == 2) fillRect(30, it + 14, 200, 8)
            }
            color = Color.WHITE
            if (words) for (x in 50 until 290 step 30) fillRect(x, 0, 10, 470)
            dispose()
        }
        return File.createTempFile("page", ".png").also { ImageIO.write(image, "png", it) }
    }

    /** The camera screen as the main screen opens it, looking at the photo. */
    private fun camera(photo: File, page: OcrEntryPage.Index = OcrEntryPage.Index.INDEX_CLAP): OcrCameraActivity {
        System.setProperty(CameraView.PHOTO_PROPERTY, photo.path)
        OcrCameraActivity.launch(app, page)
        controller = Robolectric.buildActivity(OcrCameraActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = controller!!.get()
        waitFor { activity.findViewById<View>(R.id.ocr_camera_iv_take_picture).isEnabled }
        return activity
    }

    /** Shoots the page and waits until its questions are shown to be marked. */
    private fun OcrCameraActivity.shoot(preview: Int, buttons: Int) {
        click(findViewById(R.id.ocr_camera_iv_take_picture))
        waitFor { findViewById<View>(buttons).isShown }
        assertEquals(View.VISIBLE, findViewById<FrameLayout>(preview).visibility)
    }

    /**
     * Touches the preview image (child 0 of the container) at these points of the photo, which
     * the image shows fitted into the container.
     */
    private fun OcrCameraActivity.touch(preview: Int, vararg photoXy: Float) {
        val image = findViewById<FrameLayout>(preview).getChildAt(0)
        val scale = minOf(image.width / 320f, image.height / 470f)
        val dx = (image.width - 320 * scale) / 2
        val dy = (image.height - 470 * scale) / 2
        val down = SystemClock.uptimeMillis()
        val last = photoXy.size / 2 - 1
        for (i in 0..last) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == last) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            val x = dx + photoXy[2 * i] * scale
            val y = dy + photoXy[2 * i + 1] * scale
            image.dispatchTouchEvent(MotionEvent.obtain(down, down + 50L * i, action, x, y, 0))
        }
    }

    private fun OcrCameraActivity.tap(preview: Int, x: Float, y: Float) = touch(preview, x, y, x, y)

    private fun OcrCameraActivity.drag(preview: Int, x1: Float, y1: Float, x2: Float, y2: Float) =
        touch(preview, x1, y1, x2, y2, x2, y2)

    /** the app's click helper drops clicks within 500 ms of the last one */
    private fun click(view: View) {
        Thread.sleep(510)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The backend's pushes for the student arrive through the JPush stand-in, as the SDK delivers them. */
    private fun deliverPushes(uid: String) {
        OcrApi.takePushes(uid).forEachIndexed { i, it ->
            JPushDelivery.notify(app, "ocr$i", 900 + i, it["title"] as String, it["content"] as String, it["extras"] as String)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val OcrCameraActivity.resultHint: String
        get() = window.decorView.findViewById<TextView>(R.id.tv_info)?.text.toString()

    private val OcrCameraActivity.clap get() = fragments[0] as OcrClapFragment

    /** 随手拍: shoot a page, mark the questions not done, submit; the diagnosis comes by push */
    @Test
    fun clapPhotoIsMarkedSubmittedAndItsDiagnosisShown() {
        signInStudent("cam-1")
        val activity = camera(photo(60, 160, 260))
        activity.shoot(R.id.ocr_clap_preview_container, R.id.ocr_clap_rl_preview_bottom_buttons)
        val commit = activity.findViewById<View>(R.id.ocr_clap_commit)
        assertFalse(commit.isEnabled)
        // the second and third questions
        activity.tap(R.id.ocr_clap_preview_container, 100f, 170f)
        activity.tap(R.id.ocr_clap_preview_container, 100f, 270f)
        assertTrue(commit.isEnabled)
        click(commit)
        waitFor { activity.findViewById<View>(R.id.ocr_clap_wait_result).isShown }
        val tops = OcrApi.photos("cam-1").single().rects.map { it[1] }.sorted()
        assertEquals(156f, tops[0], 1f)
        assertEquals(256f, tops[1], 1f)

        deliverPushes("cam-1")
        waitFor { activity.resultHint == "本次拍照题目中2个不会的题，诊断出2个薄弱的知识点" }
        val points = activity.window.decorView.findViewById<RecyclerView>(R.id.recyclerview)
        // the two points and the retake tip row
        assertEquals(3, points.adapter?.itemCount)
    }

    /** 教空指令: the new instruction lights the red point; pick it, shoot and submit its photo */
    @Test
    fun instructionIsPickedAndItsPhotoSubmitted() {
        signInStudent("cam-2")
        OCRApi.jKRedPointHelper.clearRedPoint()
        val instruction = OcrApi.addInstruction("cam-2", "王", "第三单元练习", "拍第12页", 3, "数学")
        val activity = camera(photo(80, 200))
        deliverPushes("cam-2")
        waitFor { activity.findViewById<View>(R.id.ocr_jk_camera_entry_red_point).isShown }

        click(activity.findViewById(R.id.ocr_jk_camera_entry_container))
        val list = { activity.findViewById<RecyclerView>(R.id.recyclerView) }
        waitFor { list()?.findViewHolderForAdapterPosition(0) != null }
        assertFalse(activity.findViewById<View>(R.id.ocr_jk_camera_entry_red_point).isShown)
        click(list()!!.findViewHolderForAdapterPosition(0)!!.itemView)
        waitFor { activity.findViewById<TextView>(R.id.ocr_camera_tv_center_title).text == "第三单元练习" }
        waitFor { activity.findViewById<View>(R.id.ocr_camera_iv_take_picture).isEnabled }

        activity.shoot(R.id.ocr_jk_instruction_preview_container, R.id.ocr_jk_instruction_rl_preview_bottom_buttons)
        activity.tap(R.id.ocr_jk_instruction_preview_container, 100f, 210f)
        click(activity.findViewById(R.id.ocr_jk_instruction_commit))
        waitFor { activity.findViewById<View>(R.id.ocr_jk_instruction_wait_result).isShown }
        assertEquals(instruction.instructId, OcrApi.photos("cam-2").single().instructId)

        deliverPushes("cam-2")
        waitFor { activity.resultHint == "本次拍照题目中1个不会的题，诊断出1个薄弱的知识点" }
    }

    /** A page on a dark table is cropped at its edges: each question gets a box of its own. */
    @Test
    fun pageOnADarkTableGetsABoxPerQuestion() {
        signInStudent("cam-6")
        val activity = camera(photo(60, 160, 260, onTable = true))
        activity.shoot(R.id.ocr_clap_preview_container, R.id.ocr_clap_rl_preview_bottom_buttons)
        listOf(60, 160, 260).forEach { activity.tap(R.id.ocr_clap_preview_container, 100f, it + 10f) }
        val tops = activity.clap.rectMarker.getMarkedRectList().map { it.top }.sorted()
        assertEquals(3, tops.size)
        assertEquals(56f, tops[0], 1f)
        assertEquals(156f, tops[1], 1f)
        assertEquals(256f, tops[2], 1f)
    }

    /** At most 20 questions are marked on a photo. */
    @Test
    fun markingStopsAt20Questions() {
        signInStudent("cam-3")
        val tops = (0 until 21).map { 10 + it * 21 }.toIntArray()
        val activity = camera(photo(*tops, lines = 1))
        activity.shoot(R.id.ocr_clap_preview_container, R.id.ocr_clap_rl_preview_bottom_buttons)
        tops.forEach { activity.tap(R.id.ocr_clap_preview_container, 100f, it + 4f) }
        assertEquals(20, activity.clap.rectMarker.getMarkedRectList().size)
        assertEquals("最多只能标记20个", ShadowToast.getTextOfLatestToast())
    }

    /** In editing, a box is made in an empty place, one resized by its corner, one deleted. */
    @Test
    fun editingMakesResizesAndDeletesBoxes() {
        signInStudent("cam-4")
        val activity = camera(photo(40, 120))
        activity.shoot(R.id.ocr_clap_preview_container, R.id.ocr_clap_rl_preview_bottom_buttons)
        click(activity.findViewById(R.id.ocr_clap_preview_open_edit_container))
        val preview = R.id.ocr_clap_preview_container
        // delete the first question: select it, then its delete mark in the middle
        activity.tap(preview, 160f, 51f)
        activity.tap(preview, 160f, 51f)
        // resize the second (26..294 x 116..146) by its bottom right corner
        activity.tap(preview, 160f, 131f)
        activity.drag(preview, 292f, 144f, 292f, 180f)
        // make a box in the empty lower part
        activity.drag(preview, 40f, 300f, 200f, 360f)
        click(activity.findViewById(R.id.ocr_clap_edit_complete))
        assertFalse(activity.findViewById<View>(R.id.ocr_clap_edit_rl_buttons).isShown)

        activity.tap(preview, 160f, 131f)
        activity.tap(preview, 120f, 330f)
        activity.tap(preview, 160f, 51f)
        val marked = activity.clap.rectMarker.getMarkedRectList().sortedBy { it.top }
        assertEquals(2, marked.size)
        assertEquals(116f, marked[0].top, 1f)
        assertEquals(180f, marked[0].bottom, 3f)
        assertEquals(300f, marked[1].top, 1f)
        assertEquals(360f, marked[1].bottom, 1f)
    }

    /** Deleting the only marked box in editing leaves nothing to submit. */
    @Test
    fun deletingTheMarkedBoxDisablesSubmit() {
        signInStudent("cam-8")
        val activity = camera(photo(40, 120))
        val preview = R.id.ocr_clap_preview_container
        activity.shoot(preview, R.id.ocr_clap_rl_preview_bottom_buttons)
        val commit = activity.findViewById<View>(R.id.ocr_clap_commit)
        activity.tap(preview, 160f, 51f)
        assertTrue(commit.isEnabled)
        click(activity.findViewById(R.id.ocr_clap_preview_open_edit_container))
        activity.tap(preview, 160f, 51f)
        activity.tap(preview, 160f, 51f)
        click(activity.findViewById(R.id.ocr_clap_edit_complete))
        assertFalse(commit.isEnabled)
    }

    /** A camera recreated by the system shows its pages again and still shoots. */
    @Test
    fun recreatedCameraStillShoots() {
        signInStudent("cam-9")
        camera(photo(60))
        controller!!.recreate()
        val activity = controller!!.get()
        waitFor { activity.findViewById<View>(R.id.ocr_camera_iv_take_picture).isEnabled }
        activity.shoot(R.id.ocr_clap_preview_container, R.id.ocr_clap_rl_preview_bottom_buttons)
    }

    /** The knowledge-point chips lay out whether their adapter gets its items before it is set or after. */
    @Test
    fun chipsLayOutWhenTheirItemsChange() {
        val flow = OcrFlowView(app)
        fun frame() {
            if (flow.isLayoutRequested) {
                flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0)
                flow.layout(0, 0, flow.measuredWidth, flow.measuredHeight)
            }
            flow.draw(Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)))
        }
        val chips = OcrClapKFlowAdapter().apply { setData(listOf("分数")) }
        flow.adapter = chips
        frame()
        chips.setData(listOf("分数", "小数的加法"))
        frame()
        assertTrue(flow.measuredHeight > 0)
    }

    /** Submit refuses a photo with no question marked, and one without network. */
    @Test
    fun submitRefusesNoMarkAndNoNetwork() {
        signInStudent("cam-5")
        val activity = camera(photo(60))
        activity.shoot(R.id.ocr_clap_preview_container, R.id.ocr_clap_rl_preview_bottom_buttons)
        val commit = activity.findViewById<View>(R.id.ocr_clap_commit)
        // marking a question and unmarking it leaves nothing to submit
        activity.tap(R.id.ocr_clap_preview_container, 100f, 70f)
        activity.tap(R.id.ocr_clap_preview_container, 100f, 70f)
        assertFalse(commit.isEnabled)

        activity.tap(R.id.ocr_clap_preview_container, 100f, 70f)
        // the app asks the network through utilcode's application, which later tests share
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        restore = { shadowOf(connectivity).setActiveNetworkInfo(network) }
        click(commit)
        assertEquals("网络不给力，请重试", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(OcrApi.photos("cam-5").isEmpty())
    }

    /** 随手拍 of the older camera: a photo without text is refused; a page of questions gets its subject, is submitted, and the analysis page shows it */
    @Test
    fun olderCameraSubmitsAPhotoOfASubject() {
        signInStudent("cam-7")
        OCR_CameraActivity.launch(Robolectric.buildActivity(Activity::class.java).setup().get(), false)
        System.setProperty(CameraView.PHOTO_PROPERTY, photo(60, 160).path)
        olderCamera = Robolectric.buildActivity(OCR_CameraActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = olderCamera!!.get()
        val shutter = activity.findViewById<View>(R.id.ocr_camera_iv_take_picture)
        waitFor { shutter.isEnabled }
        // 随手拍 alone: no tabs
        assertFalse(activity.findViewById<View>(R.id.ocr_camera_tab).isShown)
        click(shutter)
        waitFor { ShadowToast.getTextOfLatestToast() == "未识别到题目，请重新拍摄" }
        waitFor { shutter.isEnabled }

        System.setProperty(CameraView.PHOTO_PROPERTY, photo(60, 160, words = true).path)
        click(shutter)
        val picker = activity.findViewById<View>(R.id.ocr_learning_situation_subject_list_container)
        waitFor { picker.viewWithText("确定") != null }
        click(picker.viewWithText("确定")!!)
        assertEquals("数学", activity.findViewById<TextView>(R.id.ocr_camera_tv_center_title).text.toString())
        click(activity.findViewById(R.id.ocr_learning_situation_commit))
        val sent = nextStarted()
        val detail = Robolectric.buildActivity(MagicAnalysisDetailActivity::class.java, sent).setup().get()
        waitFor { detail.data != null }
        assertEquals(sent.getLongExtra("task_id", 0), detail.data!!.task_id)
        assertEquals(sent.getStringExtra("pic_url"), detail.data!!.image_url)
        assertEquals("数学", detail.data!!.subject_name)
        assertTrue(detail.findViewById<View>(R.id.flDetailContainer).texts().contains("分析中"))
    }
}
