package com.lorvavik.jx.module.student.updateapk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.liulishuo.filedownloader.services.FileDownloadService
import com.lorvavik.jx.lib.widget.skin.list.ListItem3
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.StudentAboutFangxiangActivtiy
import com.lorvavik.jx.module.student.StudentScreenTest
import com.lorvavik.jx.module.student.tap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StudentApi
import server.waitFor
import java.io.File
import com.lorvavik.jx.lib.widget.R as WR

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest : StudentScreenTest() {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Tapping the version row starts the manual check. Callers then wait for a toast or a dialog.
     */
    private fun checkFromAbout(): StudentAboutFangxiangActivtiy {
        val about = Robolectric.buildActivity(StudentAboutFangxiangActivtiy::class.java).setup().get()
        tap(about.findViewById(R.id.li_version_update))
        return about
    }

    /** the installed version is the newest: the manual check says so (and the page opens with no version stored) */
    @Test
    fun noNewerVersion() {
        StudentApi.publishRelease(1, "1.0.0", 1, ByteArray(4))
        checkFromAbout()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
    }

    /** a newer version: the dialog offers it, "马上更新" downloads the APK into the app's storage, the about page marks it */
    @Test
    fun newerVersionIsOfferedAndDownloaded() {
        // The APK bytes repeat 0..255, so a truncated or shifted file fails the byte comparison.
        val apk = ByteArray(3000) { it.toByte() }
        StudentApi.publishRelease(2, "1.1.0", 1, apk)
        // FileDownloader's service, bound in this process
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        val bind = Intent(app, FileDownloadService.SeparateProcessService::class.java)
        // Maps the bind intent to the service's own binder, so FileDownloader's bindService call
        // is answered in this process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, bind.component!!.className), service.onBind(bind))

        checkFromAbout()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 1.1.0", dialog.findViewById<TextView>(WR.id.st_title).text.toString())
        dialog.findViewById<View>(WR.id.st_right).performClick()

        // The file name is built from the release's version name, here 1.1.0.
        val file = File(app.getExternalFilesDir(null), "FXSTU/stu_1.1.0.apk")
        // Waits until all 3000 bytes are written before comparing the contents.
        waitFor { file.length() == apk.size.toLong() }
        assertArrayEquals(apk, file.readBytes())
        // The stored update version is the release's version code (2), not its name. A freshly
        // built about page reads it to show the red mark.
        assertEquals(2, VersionUpdateStorage.getUpdateVersion())
        val about = Robolectric.buildActivity(StudentAboutFangxiangActivtiy::class.java).setup().get()
        assertEquals(View.VISIBLE, about.findViewById<ListItem3>(R.id.li_version_update).findViewById<View>(WR.id.red).visibility)
    }

    /** below the release's minimum version the update is forced: one button, the dialog can't be dismissed */
    @Test
    fun oldVersionMustUpdate() {
        StudentApi.publishRelease(3, "2.0.0", 2, ByteArray(4))
        checkFromAbout()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        // A forced update shows only the centre button, with no left or right choice.
        assertEquals("马上更新", dialog.findViewById<TextView>(WR.id.st_center).text.toString())
        assertFalse(shadowOf(dialog).isCancelable)
    }
}
