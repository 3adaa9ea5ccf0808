/*
 * Drives the pull-to-refresh layout with a real touch sequence. A plain child view fills the
 * layout. Down, move and up events are dispatched in turn, and the main looper is drained so
 * queued work runs. The test counts refresh callbacks and reads the layout's state before and
 * after finishRefresh.
 */
package com.lorvavik.jx.lib.widget.pullRefresh

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.lorvavik.jx.lib.startedActivity
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OKRefreshLayoutTest {

    /** pulling the content down far enough and letting go refreshes once; finishing goes back to rest */
    @Test
    fun pullDownRefreshes() {
        val activity = startedActivity()
        val layout = OKRefreshLayout(activity, Robolectric.buildAttributeSet().build())
        layout.addView(View(activity), MATCH_PARENT, MATCH_PARENT)
        activity.setContentView(layout)
        ShadowLooper.idleMainLooper()
        var refreshes = 0
        layout.setOnRefreshListener { refreshes++ }

        val t = SystemClock.uptimeMillis()
        // Every event shares the one time t and x = 100, so only y varies and the drag is purely
        // vertical.
        fun touch(action: Int, y: Float) = layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // y runs 40, 100, … 700 in steps of 60, twelve moves, a drag of 690 px from the down at
        // 10.
        for (y in 40..700 step 60) touch(MotionEvent.ACTION_MOVE, y.toFloat())
        touch(MotionEvent.ACTION_UP, 700f)
        ShadowLooper.idleMainLooper()
        assertEquals(1, refreshes)
        assertEquals(RefreshState.Refreshing, layout.state)

        layout.finishRefresh()
        // Runs tasks posted up to one second ahead, so delayed work started by finishRefresh has
        // finished before the state is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(RefreshState.None, layout.state)
    }
}
