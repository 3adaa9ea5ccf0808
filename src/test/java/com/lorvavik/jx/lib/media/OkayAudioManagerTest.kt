/*
 * Tests the OkayAudioManager singleton with ShadowMediaPlayer and a hand-driven main looper. Each
 * state change is recorded as a state plus loading-flag pair, and the last pair is what the tests
 * check. One test covers a seeked start, progress ticks, pause, resume and completion, and the
 * other covers a source that throws when opened. tearDown releases the manager, because its
 * listeners and player are shared by all tests.
 */
package com.lorvavik.jx.lib.media

import android.os.Looper
import com.lorvavik.jx.lib.media.OkayAudioManager.PlayState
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
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OkayAudioManagerTest {
    /**
     * Each entry pairs a reported PlayState with the loading flag it came with.
     */
    private val states = mutableListOf<Pair<PlayState, Boolean>>()

    @Before
    fun setUp() {
        startedActivity()
        OkayAudioManager.playStatusChangedListener = { _, state, loading -> states += state to loading }
    }

    @After
    fun tearDown() = OkayAudioManager.release()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** plays from a seek once prepared, reports progress, pauses, resumes and completes */
    @Test
    fun playsPausesResumesAndCompletes() {
        val url = "http://127.0.0.1/a.mp3"
        // A 30 s clip with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), MediaInfo(30_000, 100))
        var ticks = 0
        OkayAudioManager.onProgressChangedListener = { ticks++ }
        OkayAudioManager.start(url, seek = 3_000)
        // Right after start the state is Playing with loading still true, because preparation has
        // not finished.
        assertEquals(PlayState.Playing to true, states.last())
        idle(2_100)
        assertEquals(PlayState.Playing to false, states.last())
        assertEquals(30_000L, OkayAudioManager.totalDuration)
        // The start is at 3 000, then 100 ms goes to preparation and about 2 000 ms to play, so
        // the position is near 5 000.
        assertTrue(OkayAudioManager.currentPlayPosition in 4_900L..5_000L)
        assertTrue(ticks >= 1)

        OkayAudioManager.pause()
        assertEquals(PlayState.Pause, OkayAudioManager.currentPlayState)
        val pausedAt = OkayAudioManager.currentPlayPosition
        idle(5_000)
        // While paused the position stays the same across 5 s of idling.
        assertEquals(pausedAt, OkayAudioManager.currentPlayPosition)
        // Calling start with the same URL while paused resumes the player; the position is not
        // reset.
        OkayAudioManager.start(url)
        assertEquals(PlayState.Playing, OkayAudioManager.currentPlayState)
        idle(30_000)
        assertEquals(PlayState.Complete to false, states.last())
        // On completion the reported position is back at 0.
        assertEquals(0L, OkayAudioManager.currentPlayPosition)
    }

    /** a source that cannot be opened ends in Error */
    @Test
    fun unreadableSourceReportsError() {
        val url = "http://127.0.0.1/missing.mp3"
        // The shadow player throws this IOException when the data source is set, so preparation
        // never happens.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), IOException("not found"))
        OkayAudioManager.start(url)
        idle(100)
        assertEquals(PlayState.Error to false, states.last())
    }
}
