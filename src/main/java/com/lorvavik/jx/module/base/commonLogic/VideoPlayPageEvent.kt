/*
 * Passes video page lifecycle events (create, start, stop, destroy) to every listener in a shared
 * singleton set. Each perform method builds a new VideoPlayInfo for each listener from the url and
 * sign plus the activity. Start, stop and destroy also add the player's total duration, a playback
 * position adjusted for the player state, and the stay durations the caller measured. Because the
 * set removes duplicates, a listener registered twice is told about an event once, and it keeps
 * getting events until it is unregistered.
 */
package com.lorvavik.jx.module.base.commonLogic

import android.app.Activity
import com.lorvavik.jx.lib.media.OKVideoView

object VideoPlayPageEvent {
    /**
     * HashSet removes duplicates, so register returns true only for a new listener and unregister
     * returns true only if the listener was present.
     */
    private val listeners = HashSet<VideoPlayEventListener>()

    fun register(l: VideoPlayEventListener) = listeners.add(l)

    fun unregister(l: VideoPlayEventListener) = listeners.remove(l)


    /**
     * Picks a position from the play state. Idle gives 0. Playing or Pause give currentPosition
     * only once hasPrepared is set, otherwise 0. Complete gives totalDuration. Error gives
     * currentPosition. Example: a prepared video paused at 30000 of 60000 gives 30000; an
     * unprepared one gives 0.
     */
    private fun getRealVideoPlayPosition(view: OKVideoView): Long {
        var position = 0L
        when (view.currentPlayState) {
            OKVideoView.PlayState.Idle -> position = 0
            OKVideoView.PlayState.Playing -> if (view.hasPrepared) {
                position = view.currentPosition
            }
            OKVideoView.PlayState.Pause -> if (view.hasPrepared) {
                position = view.currentPosition
            }
            // A finished video reports its full length, so it reads as played to the end.
            OKVideoView.PlayState.Complete -> position = view.totalDuration
            OKVideoView.PlayState.Error -> position = view.currentPosition
        }
        return position
    }

    /**
     * No player is passed at create time, so only url, sign and activity are filled.
     */
    internal fun performPageCreate(activity: Activity?, url: String, sign: String) {
        listeners.forEach {
            VideoPlayInfo(url, sign).apply {
                this.activity = activity
            }.also { info ->
                it.pageCreate(info)
            }
        }
    }

    /**
     * 页面可见
     */
    internal fun performPageStart(
        activity: Activity?,
        url: String,
        view: OKVideoView,
        sign: String,
        currentPageStayDurationFromCreated: Long
    ) {
        listeners.forEach {
            // A fresh info object is built in each loop pass, so no two listeners receive the same
            // instance.
            VideoPlayInfo(url, sign).apply {
                this.activity = activity
                videoTotalDuration = view.totalDuration
                videoPlayPosition = getRealVideoPlayPosition(view)
                this.currentPageStayDurationFromCreated = currentPageStayDurationFromCreated
            }.also { info ->
                it.pageStart(info)
            }
        }
    }

    internal fun performPageStop(
        activity: Activity?,
        url: String,
        view: OKVideoView,
        sign: String,
        currentPageStayDurationFromCreated: Long, currentPageStayDurationFromStart: Long
    ) {
        // Stop also carries the time since start, which start itself does not have yet.
        listeners.forEach {
            VideoPlayInfo(url, sign).apply {
                this.activity = activity
                videoTotalDuration = view.totalDuration
                videoPlayPosition = getRealVideoPlayPosition(view)
                this.currentPageStayDurationFromCreated = currentPageStayDurationFromCreated
                this.currentPageStayDurationFromStart = currentPageStayDurationFromStart
            }.also { info ->
                it.pageStop(info)
            }
        }
    }

    internal fun performPageDestroy(
        activity: Activity?,
        url: String,
        view: OKVideoView,
        sign: String,
        currentPageStayDurationFromCreated: Long, currentPageStayDurationFromStart: Long
    ) {
        listeners.forEach {
            VideoPlayInfo(url, sign).apply {
                this.activity = activity
                videoTotalDuration = view.totalDuration
                videoPlayPosition = getRealVideoPlayPosition(view)
                this.currentPageStayDurationFromCreated = currentPageStayDurationFromCreated
                this.currentPageStayDurationFromStart = currentPageStayDurationFromStart
            }.also { info ->
                it.pageDestroy(info)
            }
        }
    }
}
