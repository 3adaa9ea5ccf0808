/*
 * Feeds QR codes to the student scan page through Robolectric's shadow camera and checks what each
 * code leads to: the login confirmation web page, the class join route, or a refusal toast. Every
 * path must hide the loading sign, and after a refusal scanning resumes once the main looper has
 * run 1.3 s. Album picking is driven through the media-offer activity, and a denied camera
 * permission is driven through the permission holder. Each test starts signed in with a fixed uid
 * and token pair, both stored locally and on the backend.
 */
package com.lorvavik.jx.module.student.scan

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.lib.mediaoffer.MediaOfferEmptyActivity
import com.lorvavik.jx.lib.permission.PermissionHolderActivity
import com.lorvavik.jx.lib.widget.R as WidgetR
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.commonLogic.OpenScanUtil
import com.lorvavik.jx.module.student.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.WebApi
import server.waitFor
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StudentScanActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val host get() = Backend.server.url()

    @Before
    fun setUp() {
        // This statement only reads the value and throws it away. It is placed first, before the
        // app and the HTTP client are set up.
        Backend.server
        GlobalApplication.setApplication(app)
        HttpClient.initClient(HttpClientInitConfig())
        UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().apply { token = "tk14"; uid = "1401" } })
        // Registers on the backend the same uid and token pair just stored on the device, so both
        // sides agree.
        server.BackendServer.signIn("1401", "tk14")
    }

    /** the camera frame of a code, as the device delivers it (NV21: luminance first) */
    private fun frame(text: String, width: Int, height: Int): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // Takes width * height luminance bytes plus half as many chroma bytes, all set to 0x80.
        // For a 640 x 480 preview that is 460800 bytes, with the first 307200 being luminance.
        val data = ByteArray(width * height * 3 / 2) { 0x80.toByte() }
        for (y in 0 until height) for (x in 0 until width) {
            // Places the 200 x 200 code with its corner at (40, 20), so x runs 40..239 and y runs
            // 20..219. Pixels in the code's dark modules get luminance 0, and every other pixel
            // gets 0xFF.
            val black = x in 40 until 240 && y in 20 until 220 && matrix[x - 40, y - 20]
            data[y * width + x] = if (black) 0 else 0xFF.toByte()
        }
        return data
    }

    private fun show(activity: StudentScanActivity, text: String) {
        // Reads the camera that the scan view keeps in a private field. The frame must match that
        // camera's preview size for the callback to decode it.
        val camera = QRCodeView::class.java.getDeclaredField("camera").apply { isAccessible = true }
            .get(activity.findViewById(R.id.scanView)) as Camera
        val size = camera.parameters.previewSize
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height))
    }

    /** a computer's login code read by the camera opens its confirmation page; the next scan is taken too */
    @Test
    fun loginCodeFromCameraOpensConfirmationAndScanningGoesOn() {
        val activity = Robolectric.buildActivity(StudentScanActivity::class.java).setup().get()
        val code = WebApi.newScanCode()
        show(activity, WebApi.scanLoginQr(host, code))
        var page: android.content.Intent? = null
        // The login page is started through the application, so the check looks at the app's
        // shadow rather than the activity's.
        waitFor { shadowOf(app).nextStartedActivity?.also { page = it } != null }
        assertEquals("$host/plusapi/pages/scanlogin?code=$code", page!!.getStringExtra("__web_load_url"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_loading).visibility)

        // scanning restarts after 1.3 s: something that is no code of the app's is refused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        show(activity, "hello, world")
        assertEquals("无法识别二维码", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_loading).visibility)
    }

    /** a class code read by the camera opens the Flutter join confirmation with the class's info */
    @Test
    fun classCodeOpensJoinConfirmation() {
        WebApi.addClass("c7f3", "301", "三年级二班", "三年级", "实验小学", "王老师")
        val activity = Robolectric.buildActivity(StudentScanActivity::class.java).setup().get()
        show(activity, WebApi.joinClassQr(host, "c7f3"))
        var page: android.content.Intent? = null
        // The join route is started from the activity itself, unlike the login page.
        waitFor { shadowOf(activity).nextStartedActivity?.also { page = it } != null }
        assertEquals("joinclassconfirm", page!!.getStringExtra("route"))
        // The class info arrives as a JSON string extra, parsed here with fastjson.
        val info = com.alibaba.fastjson.JSON.parseObject(page!!.getStringExtra("classInfo"))
        assertEquals("三年级二班", info.getString("class_name"))
        assertTrue(OpenScanUtil.joinSource)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_loading).visibility)
    }

    /** app-domain codes of an unknown student or class type, or of no scan type, are refused and scanning goes on */
    @Test
    fun unknownCodesOfTheAppAreRefused() {
        val activity = Robolectric.buildActivity(StudentScanActivity::class.java).setup().get()
        // The three codes are: one with a student scan type the page does not know, one with a
        // common scan type on a join path, and one with no scan parameter at all.
        listOf("$host/plusapi/pages/pclogin?okapp_stu_scan=2002&code=a1", "$host/plusapi/pages/joinclass?okapp_comn_scan=2002&code=b2",
            "$host/plusapi/pages/about").forEachIndexed { i, text ->
            show(activity, text)
            // The toast count grows by exactly one per code, so each code is refused on its own
            // and not merged with the one before.
            assertEquals(i + 1, ShadowToast.shownToastCount())
            assertEquals("无法识别二维码", ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_loading).visibility)
            // Lets the 1.3 s pause pass so the next frame is scanned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        }
        // Nothing may have been started, either through the application or through the activity.
        assertEquals(null, shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity)
    }

    /** an album file that can't be loaded is refused and the busy sign goes, so scanning goes on */
    @Test
    fun albumFileThatFailsToLoadIsRefused() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(StudentScanActivity::class.java).setup().get()
        // Waits just over 500 ms before clicking, the same pause the OCR tests take before each
        // click.
        Thread.sleep(510)
        activity.findViewById<View>(R.id.tv_photo).performClick()
        val offer = Robolectric.buildActivity(MediaOfferEmptyActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        // The media-offer activity opens the album for a result. Its intent is needed so the
        // result can be answered below.
        val album = shadowOf(offer).nextStartedActivityForResult.intent
        val missing = File(app.cacheDir, "gone.png")
        // Returns a file URI whose file was never written, so loading the image fails.
        shadowOf(offer).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(missing)))
        waitFor { activity.findViewById<View>(R.id.iv_loading).visibility == View.GONE }
        assertEquals("无法识别二维码", ShadowToast.getTextOfLatestToast())
    }

    /** without the camera permission the scan page stays shut and a dialog offers the app's settings */
    @Test
    fun deniedCameraOffersSettings() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        OpenScanUtil.openScanPage(caller)
        val holder = Robolectric.buildActivity(PermissionHolderActivity::class.java,
            shadowOf(caller).nextStartedActivity).setup().get()
        // Answers the permission request made with code 7788 by denying the camera.
        holder.onRequestPermissionsResult(7788, arrayOf(CAMERA), intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(WidgetR.id.st_right).performClick()
        // The settings screen may be started through either the application or the caller, so both
        // are checked.
        val settings = shadowOf(app).nextStartedActivity ?: shadowOf(caller).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
    }
}
