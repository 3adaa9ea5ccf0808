/*
 * Plays one video in videoPanel and reports the page lifecycle to VideoPlayPageEvent. The host
 * sets the public fields before the fragment is attached. A null url yields no view and skips
 * setup and every event report. pageCreatedTime and pageStartTime hold SystemClock.elapsedRealtime
 * readings, and each report sends the time since those marks.
 */
package com.lorvavik.jx.module.base.ui

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorvavik.jx.lib.media.OKVideoInfo
import com.lorvavik.jx.lib.media.OKVideoPanel
import com.lorvavik.jx.module.base.R
import com.lorvavik.jx.module.base.commonLogic.VideoPlayPageEvent
import kotlinx.android.synthetic.main.fragment_video_play.*

class VideoPlayFragment : OkayBaseFragment() {
    // These values exist only in these fields and not in fragment arguments. An instance created
    // without them has a null url and shows nothing.
    var url: String? = null
    var title: String? = null
    var fakeLiving: Boolean = false
    var startPosition: Long = 0L
    var sign: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // This null check must match the one in onActivityCreated, because videoPanel only exists
        // in the inflated layout.
        if (url == null) {
            return null
        }
        return inflater.inflate(R.layout.fragment_video_play, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (url == null) {
            return
        }
        currentActivity = activity
        pageCreatedTime = SystemClock.elapsedRealtime()
        videoPanel.setup(OKVideoInfo(url!!).apply {
            this.title = this@VideoPlayFragment.title
            this.fakeLiving = this@VideoPlayFragment.fakeLiving
            this.startPosition = this@VideoPlayFragment.startPosition
            // Completion is forwarded only for fake-live videos and only when the host is
            // VideoPlayActivity.
            this.onComplete = {
                if (this@VideoPlayFragment.fakeLiving) {
                    (activity as? VideoPlayActivity)?.onFakeLivingPlayComplete()
                }
            }
        })
        videoPanel.onReadyPlay()
        // keepScreenOn holds the display awake during playback, and onDestroyView resets it.
        videoPanel.keepScreenOn = true
        this@VideoPlayFragment.url?.let({
            VideoPlayPageEvent.performPageCreate(
                currentActivity,
                it,
                sign = sign ?: ""
            )
        })
    }

    override fun onStart() {
        // The start mark is taken before super.onStart.
        pageStartTime = SystemClock.elapsedRealtime()
        super.onStart()
        url?.let({
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // For example, created at 10000 ms and started at 10350 ms, l is 350. If
            // pageCreatedTime is null, l becomes the whole elapsedRealtime.
            val l = elapsedRealtime - (pageCreatedTime ?: 0L)
            VideoPlayPageEvent.performPageStart(
                currentActivity,
                it,
                videoPanel.videoView,
                sign = sign ?: "",
                currentPageStayDurationFromCreated = l,
            )
        })
    }

    override fun onStop() {
        super.onStop()
        url?.let({
            // For example, created 10000, started 10350 and stopped 40350 gives l = 30350 and l1 =
            // 30000.
            val l = SystemClock.elapsedRealtime() - (pageCreatedTime ?: 0L)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val l1 = elapsedRealtime - (pageStartTime ?: 0L)
            VideoPlayPageEvent.performPageStop(
                currentActivity,
                it,
                videoPanel.videoView,
                sign = sign ?: "",
                currentPageStayDurationFromCreated = l,
                currentPageStayDurationFromStart = l1,
            )
        })
    }

    override fun onResume() {
        super.onResume()
        videoPanel.onResumed()
    }

    override fun onPause() {
        super.onPause()
        videoPanel.onPause()
    }

    override fun onDestroyView() {
        url?.let({
            val l = SystemClock.elapsedRealtime() - (pageCreatedTime ?: 0L)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val l1 = elapsedRealtime - (pageStartTime ?: 0L)
            // The destroy event is sent before videoPanel.onDestroy, so the video view is still
            // alive when it is reported.
            VideoPlayPageEvent.performPageDestroy(
                currentActivity,
                it,
                videoPanel.videoView,
                sign = sign ?: "",
                currentPageStayDurationFromCreated = l,
                currentPageStayDurationFromStart = l1,
            )
        })
        videoPanel.onDestroy()
        videoPanel.keepScreenOn = false
        super.onDestroyView()
    }

    // Set in onActivityCreated and passed to every page event.
    private var currentActivity: Activity? = null

    // Null until onActivityCreated runs with a url. The duration code treats null as 0.
    private var pageCreatedTime: Long? = null

    private var pageStartTime: Long? = null

}
