/*
 * Exercises MediaOffer, which runs each request through an invisible MediaOfferEmptyActivity that
 * starts the album chooser or the camera for a result. Each test rebuilds that activity from the
 * intent the caller started, reads the intent it started in turn, and answers it with
 * receiveResult. The callback gets the picked or captured File, or null when cancelled. The tests
 * also cover recreating the screen while the album is open, and the web-page chooser that uses the
 * same flow through a bottom popup.
 */
package com.lorvavik.jx.lib.mediaoffer

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import com.lorvavik.jx.lib.startedActivity
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.utils.WebViewChoosePictureImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaOfferTest {
    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var caller: Activity

    @Before
    fun setUp() {
        caller = startedActivity()
        // Both permissions are granted up front, so the flows go straight to the album or camera
        // without a permission screen.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA)
    }

    /** the picked image's file reaches the callback */
    @Test
    fun imagePickedFromTheAlbum() {
        val picked = File(app.cacheDir, "picked.png").apply { writeText("png") }
        val files = mutableListOf<File?>()
        MediaOffer.requestImage(caller) { files += it }

        // MediaOffer only starts the empty activity; the test builds it from the caller's started
        // intent so its onCreate runs the request.
        val offer = Robolectric.buildActivity(MediaOfferEmptyActivity::class.java,
            shadowOf(caller).nextStartedActivity).setup().get()
        val chooser = shadowOf(offer).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // The result carries a file URI, and the callback is expected to get that same file's
        // path.
        shadowOf(offer).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(listOf(picked.absolutePath), files.map { it?.absolutePath })
    }

    /** the camera writes to a file shared through the media FileProvider, which is then returned */
    @Test
    fun photoTakenWithTheCamera() {
        val files = mutableListOf<File?>()
        MediaOffer.requestCamera(caller) { files += it }
        val offer = Robolectric.buildActivity(MediaOfferEmptyActivity::class.java,
            shadowOf(caller).nextStartedActivity).setup().get()
        val capture = shadowOf(offer).nextStartedActivityForResult.intent
        // The camera intent names the FileProvider URI where the photo has to be written.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.lorvavik.jx.lib.mediaoffer.fileProvider", output.authority)

        // The photo is written to the external storage directory under the URI's last path
        // segment, as the camera would.
        val photo = File(android.os.Environment.getExternalStorageDirectory(), output.lastPathSegment!!)
        photo.writeText("jpeg")
        // No result data is given: the returned file comes from the output URI, not from the
        // intent.
        shadowOf(offer).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(listOf(photo.absolutePath), files.map { it?.absolutePath })
    }

    /** an offer recreated while the album is open, as on rotation, opens no second album and hands on its result */
    @Test
    fun recreatedOfferOpensNoSecondAlbum() {
        val files = mutableListOf<File?>()
        MediaOffer.requestImage(caller) { files += it }
        val controller = Robolectric.buildActivity(MediaOfferEmptyActivity::class.java,
            shadowOf(caller).nextStartedActivity).setup()
        val album = shadowOf(controller.get()).nextStartedActivityForResult.intent
        controller.recreate()
        // Drains every activity the recreated instance started for a result, so a second chooser
        // would show up in the list.
        val started = generateSequence { shadowOf(controller.get()).nextStartedActivityForResult }.map { it.intent.action }
        assertFalse(Intent.ACTION_CHOOSER in started.toList())
        // The cancelled result reaches the recreated instance, and the callback gets null exactly
        // once.
        shadowOf(controller.get()).receiveResult(album, Activity.RESULT_CANCELED, null)
        assertEquals(listOf<File?>(null), files)
    }

    /** a web page's file input offers album or camera in a bottom popup and gets the picked image back */
    @Test
    fun webPageChooserGetsThePickedImage() {
        caller.setContentView(FrameLayout(caller))
        val picked = File(app.cacheDir, "upload.png").apply { writeText("png") }
        val results = mutableListOf<Array<Uri>?>()
        val chooser = WebViewChoosePictureImpl(caller)
        chooser.onShowPictureChooser { results += it }
        assertTrue(chooser.popupWindow.isShowing)

        // Choosing the album goes through the same empty MediaOffer activity as a direct
        // requestImage call.
        chooser.popupWindow.contentView.findViewById<View>(R.id.choose_image).performClick()
        val offer = Robolectric.buildActivity(MediaOfferEmptyActivity::class.java,
            shadowOf(caller).nextStartedActivity).setup().get()
        val album = shadowOf(offer).nextStartedActivityForResult.intent
        shadowOf(offer).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The web callback gets one array holding the single picked URI, and the popup is closed
        // after the pick.
        assertEquals(1, results.single()!!.size)
        assertFalse(chooser.popupWindow.isShowing)
    }
}
