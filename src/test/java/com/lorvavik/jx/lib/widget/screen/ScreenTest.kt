/*
 * Checks px scaling and the status-bar blank view on a fixed 700dp-wide mdpi screen. With 350
 * design px the factor is 700 / 350 = 2, so a 50 x 20 child becomes 100 x 40. A second adaptPxUI
 * call still leaves 100 x 40, not 200 x 80. PxScaleCore is initialised before the content is set
 * and adapted.
 */
package com.lorvavik.jx.lib.widget.screen

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.lorvavik.jx.lib.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w700dp-h1400dp-mdpi")
class ScreenTest {

    /** sizes scale by screen width / 350 design px, once per view; the status bar blank is attached once */
    @Test
    fun contentScalesOnceAndStatusBarIsAttachedOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PxScaleCore.init(activity)
        val child = View(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(child, FrameLayout.LayoutParams(50, 20)) })

        activity.adaptPxUI { false }
        activity.adaptPxUI { false }
        assertEquals(100, child.layoutParams.width)
        assertEquals(40, child.layoutParams.height)

        val bar = ImmersiveHelper.fixFullScreenForImmersiveByAttachStatusBlankBar(activity, Color.BLACK, null, 30)
        // This call passes no height, yet returns the same view, whose height stays the 30 of the
        // first call.
        assertSame(bar, ImmersiveHelper.fixFullScreenForImmersiveByAttachStatusBlankBar(activity, Color.BLACK, null))
        assertEquals(R.id.common_status_bar_view, bar.id)
        assertEquals(30, bar.layoutParams.height)
    }
}
