/*
 * Drives a fake-live lesson through VideoPlayActivity under Robolectric, with the shadow media
 * player standing in for real playback. The route helper launches the lesson. The intent it
 * started is built into the activity. Idling the main looper then plays the clip to its end. The
 * test checks the completion callback, the finishing flag, and the start and stop page events
 * gathered by a registered listener.
 */
package com.lorvavik.jx.module.base.ui

import android.os.Looper
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.media.OKVideoPanel
import com.lorvavik.jx.module.base.commonLogic.VideoPlayEventListener
import com.lorvavik.jx.module.base.commonLogic.VideoPlayInfo
import com.lorvavik.jx.module.base.commonLogic.VideoPlayPageEvent
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPlayActivityTest {

    /** a fake-live lesson starts at its offset, plays to the end, closes and calls back; page events carry the sign and position */
    @Test
    fun fakeLiveLessonPlaysToCompletion() {
        val app = RuntimeEnvironment.getApplication()
        GlobalApplication.setApplication(app)
        val url = "http://127.0.0.1/live.mp4"
        // The shadow player only plays data sources it has media info for, matched by this exact
        // URL; 60_000 is the clip's duration in ms and 100 its preparation delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 100))
        OKVideoPanel.hasConfirmNotWifi = true
        val events = mutableListOf<String>()
        val listener = object : VideoPlayEventListener {
            override fun pageStart(info: VideoPlayInfo) { events += "start ${info.sign} ${info.videoTotalDuration}" }
            override fun pageStop(info: VideoPlayInfo) { events += "stop ${info.videoPlayPosition}" }
        }
        VideoPlayPageEvent.register(listener)
        var completed = 0
        // Starting at 50_000 ms of a 60_000 ms clip leaves 10 s to play, which is why the looper
        // is idled for 11 s below; the returned sign is the one the start event must carry.
        val sign = ActRouteUtil.launchVideoPlayActivityForFakeLiving(null, url, "直播课", 50_000) { completed++ }

        // With a null context the helper starts from the application, so the intent is read from
        // the application's shadow and handed to Robolectric, which does not start activities by
        // itself.
        val controller = Robolectric.buildActivity(VideoPlayActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(1, completed)
        assertTrue(controller.get().isFinishing)
        // The page is run through to destroy before the listener is removed, so its stop event is
        // still recorded.
        controller.pause().stop().destroy()
        VideoPlayPageEvent.unregister(listener)
        // At page start the total duration is still 0; at stop the position is the full 60_000 ms
        // clip.
        assertEquals("start $sign 0", events[0])
        assertEquals("stop 60000", events[1])
    }
}
