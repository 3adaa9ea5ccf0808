/*
 * Drives OKVideoPanel against Robolectric's ShadowMediaPlayer, with all time advanced by hand on
 * the main looper. setUp registers a 60 s clip with a 100 ms preparation delay, clears the static
 * not-Wi-Fi confirmation and the shared click throttle, then builds a fresh panel. The tests cover
 * normal play, pause, swipe-to-seek and completion, fake live, the mobile-data warning and error
 * retry. Because the fake clock only moves in idle, every position check is a range built from
 * preparation delay plus idled time.
 */
package com.lorvavik.jx.lib.media

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.ext.removeKeyValue
import com.lorvavik.jx.lib.media.OKVideoView.PlayState
import com.lorvavik.jx.lib.startedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OKVideoPanelTest {
    /**
     * The URL is only a key for the shadow player's media info; nothing is fetched.
     */
    private val url = "http://127.0.0.1/lesson.mp4"
    private lateinit var activity: Activity
    private lateinit var panel: OKVideoPanel

    @Before
    fun setUp() {
        activity = startedActivity()
        // MediaInfo takes the duration and the preparation delay, both in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), MediaInfo(60_000, 100))
        // The flag is static and the mobile-data test sets it to true, so it is reset before each
        // test.
        OKVideoPanel.hasConfirmNotWifi = false
        // the panel's buttons share one click throttle
        "_x-X_x-X-x-X-xx_x-XX_x_".removeKeyValue("${"_x-X_x-X-x-X-xx_x-XX_x_".hashCode()}__C_L._")
        panel = OKVideoPanel(activity, null)
        activity.setContentView(panel)
    }

    /**
     * Releases the panel's player so no playback carries over into the next test.
     */
    @After
    fun tearDown() = panel.onDestroy()

    /**
     * Makes the active network Wi-Fi, so the panel plays without showing its mobile-data warning.
     */
    private fun onWifi() {
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /**
     * Advances the looper's fake clock by ms and runs everything that falls due, including player
     * callbacks and progress ticks.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T : View> v(id: Int) = panel.findViewById<T>(id)

    /**
     * A single pointer at a fixed y of 100; only x changes between events, so only horizontal
     * swipes are simulated.
     */
    private fun touch(action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        v<View>(R.id.touchHandle).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100f, 0))
    }

    /** plays once prepared, pauses on the play button, a swipe to the right seeks, resumes and completes */
    @Test
    fun videoPlaysPausesSeeksAndCompletes() {
        onWifi()
        val video = panel.videoView
        panel.setup(OKVideoInfo(url).apply { title = "第一课" })
        panel.onReadyPlay()
        assertEquals(PlayState.Playing, video.currentPlayState)
        // Loading stays true until the shadow player finishes its 100 ms preparation.
        assertTrue(video.isLoadingState)
        // 100 ms of preparation leaves about 10 000 ms of play, hence the 9 000 to 10 000 window.
        idle(10_100)
        assertEquals(false, video.isLoadingState)
        assertEquals(60_000L, video.totalDuration)
        assertTrue(video.currentPosition in 9_000L..10_000L)
        assertEquals("第一课", v<TextView>(R.id.title).text.toString())

        v<View>(R.id.playButton).performClick()
        assertEquals(PlayState.Pause, video.currentPlayState)
        val pausedAt = video.currentPosition
        // 80% of the long side (470 px) is a quarter of the duration: 188 px to the right is 7.5 s
        touch(MotionEvent.ACTION_DOWN, 50f)
        // The intermediate move at 100 does not change the result: the offset is checked against
        // the down point at 50, 188 px in total.
        touch(MotionEvent.ACTION_MOVE, 100f)
        touch(MotionEvent.ACTION_MOVE, 238f)
        assertEquals(formatMillisecond(pausedAt + 7_499), v<TextView>(R.id.time1).text.toString())
        touch(MotionEvent.ACTION_UP, 238f)
        // Runs the work posted by the touch up, so the seek and the resume take effect before the
        // checks.
        idle(0)
        // the seek resumes playback
        assertEquals(PlayState.Playing, video.currentPlayState)
        assertTrue(video.currentPosition - pausedAt in 7_000L..8_000L)
        idle(1_000)
        // After one more second the progress tick has copied the player position into the time
        // label.
        assertEquals(formatMillisecond(video.currentPosition), v<TextView>(R.id.time1).text.toString())

        idle(60_000)
        assertEquals(PlayState.Complete, video.currentPlayState)
        // In normal mode completion rewinds to 0; the fake live test expects the end position to
        // be kept instead.
        assertEquals(0L, video.currentPosition)
    }

    /** fake live: starts at the given position, hides seeking, keeps the end position and calls back on completion */
    @Test
    fun fakeLiveStartsAtPositionAndReportsCompletion() {
        onWifi()
        var completions = 0
        panel.setup(OKVideoInfo(url).apply {
            fakeLiving = true
            startPosition = 20_000
            onComplete = { completions++ }
        })
        panel.onReadyPlay()
        // 100 ms of preparation plus up to 100 ms of play from 20 000 gives the 20 000 to 20 200
        // window.
        idle(200)
        assertTrue(panel.videoView.currentPosition in 20_000L..20_200L)
        assertEquals(View.INVISIBLE, v<View>(R.id.seekBar).visibility)
        // From 20 000 ms the 60 000 ms clip has 40 000 ms left, so it completes within this idle.
        idle(40_000)
        assertEquals(PlayState.Complete, panel.videoView.currentPlayState)
        assertEquals(1, completions)
        assertEquals(60_000L, panel.videoView.currentPosition)
    }

    /** on mobile data the warning holds playback back until it is confirmed */
    @Test
    fun mobileDataWaitsForConfirmation() {
        // onWifi is not called, so the shadow network is not Wi-Fi and the warning layer shows
        // first.
        panel.setup(OKVideoInfo(url))
        panel.onReadyPlay()
        assertEquals(View.VISIBLE, v<View>(R.id.notWifiLayout).visibility)
        assertEquals(PlayState.Idle, panel.videoView.currentPlayState)
        v<View>(R.id.notWifiButton).performClick()
        assertEquals(View.GONE, v<View>(R.id.notWifiLayout).visibility)
        assertEquals(PlayState.Playing, panel.videoView.currentPlayState)
        // The confirmation is stored statically, so later panels skip the warning until setUp
        // clears it.
        assertTrue(OKVideoPanel.hasConfirmNotWifi)
    }

    /** a player error shows the error layer; retry plays on from the last position read (the 1 s tick) */
    @Test
    fun errorShowsRetryWhichResumesAtFailedPosition() {
        onWifi()
        // Registering again for the same data source replaces the clip with one that fails 5 000
        // ms into play, with error code 1 and extra 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
            MediaInfo(60_000, 100).apply { scheduleErrorAtOffset(5_000, 1, 0) })
        panel.setup(OKVideoInfo(url))
        panel.onReadyPlay()
        // 6 000 ms covers the preparation delay plus the 5 s before the scheduled error.
        idle(6_000)
        assertEquals(PlayState.Error, panel.videoView.currentPlayState)
        assertEquals(View.VISIBLE, v<View>(R.id.errorLayout).visibility)
        assertEquals("加载失败", v<TextView>(R.id.errorText).text.toString())

        // Puts back an error-free clip so the retry does not fail again at the same offset.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), MediaInfo(60_000, 100))
        v<View>(R.id.errorButton).performClick()
        idle(200)
        assertEquals(PlayState.Playing, panel.videoView.currentPlayState)
        assertEquals(View.GONE, v<View>(R.id.errorLayout).visibility)
        assertTrue(panel.videoView.currentPosition in 4_800L..5_200L)
    }
}
