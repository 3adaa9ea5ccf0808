/*
 * Opens PictureViewerActivity with an image path in EXT_IMAGE_URL and checks what it shows once
 * loading ends. A real PNG written to the cache directory must appear in the image view, with the
 * data layout visible, and the back arrow must finish the activity. A path to a file that doesn't
 * exist must leave the error layout visible and the data layout gone.
 */
package com.lorvavik.jx.module.base.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.module.base.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PictureViewerActivityTest {

    /**
     * Polls until the loading view stops being visible: up to 200 rounds of draining the main
     * looper and sleeping 10 ms, about two seconds, so work running off the main thread can post
     * back. If loading hasn't ended by then, the activity is returned anyway and the asserts
     * report what it shows.
     */
    private fun open(url: String): PictureViewerActivity {
        GlobalApplication.setApplication(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), PictureViewerActivity::class.java)
            .putExtra(PictureViewerActivity.EXT_IMAGE_URL, url)
        val activity = Robolectric.buildActivity(PictureViewerActivity::class.java, intent).setup().get()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.findViewById<View>(R.id.loading).visibility != View.VISIBLE) return activity
            Thread.sleep(10)
        }
        return activity
    }

    /** the picture loads on black with the white back arrow */
    @Test
    fun pictureIsShown() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        // A 40 x 30 bitmap, so a width of 40 read back from the image view shows this picture was
        // loaded.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = open(file.absolutePath)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dataLayout).visibility)
        val shown = (activity.findViewById<ImageView>(R.id.iv).drawable as BitmapDrawable).bitmap
        assertEquals(40, shown.width)
        activity.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(true, activity.isFinishing)
    }

    /** a picture that can't be had shows the error layout */
    @Test
    fun missingPictureShowsError() {
        // This file is not created, so loading it has to fail.
        val activity = open(File(RuntimeEnvironment.getApplication().cacheDir, "none.png").absolutePath)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.errorLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dataLayout).visibility)
    }
}
