/*
 * Checks that OkBrightnessView adds one overlay window to the activity's WindowManager, shows the
 * latest level on its progress bar, centres its layout vertically inside the container bounds it
 * was given, and removes the window on dismiss. Robolectric's ShadowWindowManagerImpl lists the
 * added views, so the count taken before showing is the baseline for both checks.
 */
package com.lorvavik.mediaplayersdk.widget

import android.content.Context
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lorvavik.mediaplayersdk.R
import com.lorvavik.jx.lib.startedActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class OkBrightnessViewTest {

    /** the overlay (the checked-in R's ids) is added once, centred on the container, and removed */
    @Test
    fun showsBrightnessOverlayAndDismisses() {
        val activity = startedActivity()
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val shadowWm = shadowOf(wm) as ShadowWindowManagerImpl
        // This is counted first so that windows the started activity already holds don't affect
        // the +1 and back-to-baseline checks.
        val before = shadowWm.views.size
        val overlay = OkBrightnessView(activity)
        overlay.show(40, 10, 100, 600)
        // A second show with only a level must update the existing overlay rather than add a
        // window, as the size check requires.
        overlay.show(60)
        assertEquals(before + 1, shadowWm.views.size)
        val root = shadowWm.views.last()
        assertEquals(60, root.findViewById<ProgressBar>(R.id.brightness_progressbar).progress)
        val lp = root.findViewById<android.view.View>(R.id.birghtness_layout).layoutParams as RelativeLayout.LayoutParams
        val res = activity.resources
        // The top margin is the container top plus half the spare height, using integer division:
        // with top 100 and height 600, a view of height h sits at 100 + (600 - h) / 2.
        assertEquals(100 + (600 - res.getDimensionPixelSize(R.dimen.player_volume_view_height)) / 2, lp.topMargin)
        overlay.dismiss()
        assertEquals(before, shadowWm.views.size)
    }
}
