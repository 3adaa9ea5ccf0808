/*
 * A FrameLayout video panel that inflates its layout around an OKVideoView and drives the controls
 * on top of it: the play button, the seek bar, tap, double-tap and horizontal-drag gestures, and
 * the error and mobile-network warning layers. State changes from the video view go through
 * uiStateChangedListener into makeUI, which decides which layers are visible. A one-second
 * coroutine started by setup refreshes the time labels and seek bar and polls the network type. A
 * drag is first held in trackingProgress and is applied as a seek only when the finger lifts. The
 * host calls setup, then onReadyPlay, forwards onPause and onResumed, and ends with onDestroy.
 */
package com.lorvavik.jx.lib.media

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getAttachedActivity
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.media.OKVideoView.PlayState
import com.lorvavik.jx.lib.media.widget.VideoSeekBar
import com.lorvavik.jx.lib.media.widget.VideoSmallPlayButton
import com.lorvavik.jx.lib.media.widget.VideoTime1
import com.lorvavik.jx.lib.media.widget.VideoTime2
import com.lorvavik.jx.lib.widget.longToast
import com.lorvavik.jx.lib.widget.recyclerView.SimpleLoading
import com.lorvavik.jx.lib.widget.skin.CommonButton
import kotlinx.android.synthetic.main.layout_ok_video_panel.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max

class OKVideoPanel(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    companion object {
        /**
         * Lives in the companion, so once the user confirms on any panel, every panel in the
         * process skips the mobile-network warning. onDestroy does not reset it.
         */
        var hasConfirmNotWifi: Boolean = false
        /**
         * One MainScope is shared by all panels and is never cancelled, so each panel must cancel
         * its own jobs (countDownJob, delayHideControllerJob).
         */
        private val videoScope = MainScope()
    }

    val videoView: OKVideoView

    private var info: OKVideoInfo? = null
    /**
     * Written by onPause and read by onResumed to decide whether playback should restart.
     */
    private var isPlayingStateOnPause = false
    /**
     * Tells onNetTypeChangeToWifi whether to resume playback or leave it paused when it dismisses
     * the warning layer.
     */
    internal var isPlayingWhenShowNotWifiLayout = false

    /**
     * A horizontal drag of totalHScrollPX pixels moves the position by totalHScrollTimePercent of
     * the total duration. Both values are set at the end of init.
     */
    private var totalHScrollPX: Float = 0f
    private var totalHScrollTimePercent: Float = 0f

    private var countDownJob: Job? = null
    private var delayHideControllerJob: Job? = null

    /**
     * Null means no snapshot yet. checkNetTypeChange treats null as false.
     */
    private var lastNetTypeIsGPRS: Boolean? = null
    private var lastNetTypeIsWifi: Boolean? = null
    /**
     * Records the last changeController request, not the progress of the animation.
     */
    private var topLayoutShow: Boolean = true
    private var bottomLayoutShow: Boolean = true
    /**
     * Pending seek target in milliseconds while a drag is in progress, null otherwise. While it is
     * set, the tick shows it instead of the real position.
     */
    private var trackingProgress: Int? = null
    /**
     * Set on finger-down only when seeking is allowed. Cleared on finger-up, or when a scroll
     * finds that seeking is not possible.
     */
    private var canTouchHandleProgress: Boolean = false

    init {

        // attachToRoot is true, so the layout's views become children of this panel, which
        // findViewById and the synthetic accessors (title, loading, errorLayout) depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_ok_video_panel, this, true)

        videoView = findViewById(R.id.videoView)

        // makeUI receives playState but branches on videoView.currentPlayState.
        videoView.uiStateChangedListener = { isLoading, playState, textureView ->
            makeUI(isLoading, playState, textureView)
        }

        findViewById<VideoSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
        SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The tick also sets progress, but with fromUser false, so only user drags are
                // staged.
                if (fromUser) {
                    onSeekBarProgressChangedByUser(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                onSeekBarStartTrackingTouch()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onSeekBarStopTrackingTouch()
            }
        })

        val gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent?) {

            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                return false
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                dx: Float,
                dy: Float
            ): Boolean {
                // dx is the previous x minus the current x, so dragging right gives a negative dx.
                return handleScroll(e1, e2, dx, dy)
            }

            override fun onLongPress(e: MotionEvent?) {
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                return false
            }
        })
        gestureDetector.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                // A confirmed single tap arrives only after the double-tap timeout, so a double
                // tap does not also toggle the controls.
                return handleSingleTap()
            }

            override fun onDoubleTap(e: MotionEvent?): Boolean {
                return handleDoubleTap()
            }

            override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
                return false
            }
        })

        // Arming and disarming run before the event reaches the detector, so
        // onTouchHandleFingerDown has already run when onScroll fires. The detector's result
        // becomes the listener's return value.
        findViewById<View>(R.id.touchHandle).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> onTouchHandleFingerDown()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onTouchHandleViewFingerUp()
            }
            gestureDetector.onTouchEvent(event)
        }

        // 控制器

        findViewById<VideoSmallPlayButton>(R.id.playButton).setOnClickListener {
            // Playing pauses and keeps the controls visible by cancelling auto-hide. Pause and
            // Complete restart playback and schedule auto-hide. Every other state is ignored.
            when(videoView.currentPlayState) {
                PlayState.Playing -> {
                    videoView.pause()
                    cancelDelayHideController()
                    changeController(top = true, bottom = true)
                }
                PlayState.Pause -> {
                    startPlay()
                    delayHideController()
                }
                PlayState.Complete -> {
                    startPlay()
                    delayHideController()
                }
                else -> {
                    // nothing to do
                }
            }
        }

        // On retry with a network, playback starts directly if mobile data was confirmed or
        // U.isGPRSConnected() is false. Otherwise the warning appears, flagged so that arriving
        // wifi resumes playback.
        findViewById<CommonButton>(R.id.errorButton).setOnClickListener2(500) {

            if (U.isNetworkAvailable()) {
                if (hasConfirmNotWifi || !U.isGPRSConnected()) {
                    startPlay()
                    delayHideController()
                    changeController(top = true, bottom = true)
                } else {
                    showNotWifiLayout()
                    isPlayingWhenShowNotWifiLayout = true
                }
            } else {
                toastNetworkError()
            }

        }

        findViewById<CommonButton>(R.id.notWifiButton).setOnClickListener2(500) {

            hasConfirmNotWifi = true
            notWifiLayout.visibility = View.GONE
            // showNotWifiLayout forced loading to GONE, so it is restored here from the video's
            // current loading state.
            loading.visibility = if (videoView.isLoadingState) View.VISIBLE else View.GONE
            errorLayout.visibility = View.GONE

            cancelDelayHideController()
            changeController(top = true, bottom = true)

            startPlay()
            delayHideController()

            isPlayingWhenShowNotWifiLayout = false
        }

        // 关闭按钮

        findViewById<ImageView>(R.id.backIcon).setOnClickListener2(500) {

            // Nothing happens if no activity is attached.
            getAttachedActivity()?.finish()

        }

        // Taking the larger side keeps the scale the same in both orientations. If the two calls
        // return 1080 and 1920, this gives 1920 / 10 * 8 = 1536 px.
        totalHScrollPX = max(U.getPhoneScreenWidth(), U.getPhoneScreenHeight()) / 10f * 8f
        totalHScrollTimePercent = 0.25f
    }

    // 点击节流：间隔内只响应一次，所有按钮共用同一个时间标记
    private fun View.setOnClickListener2(interval: Int, action: (View) -> Unit) {
        // A click counts only if more than interval ms have passed since the last accepted click.
        // The mark is written after action runs, so dropped clicks do not extend the window. With
        // 500, an accepted click at t=1000 blocks a click at 1400 and allows one at 1501. A stored
        // value that is not a Long counts as 0, so the click is accepted.
        setOnClickListener { v ->
            val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
            val lastClickAt = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
            val now = System.currentTimeMillis()
            if (now - lastClickAt > interval) {
                action(v)
                "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
            }
        }
    }

    private fun isPlaying() = videoView.currentPlayState == PlayState.Playing

    private fun isPlayingOrPause() = when(videoView.currentPlayState) {
        PlayState.Playing -> true
        PlayState.Pause -> true
        else -> false
    }
    private fun isPlayError() = videoView.currentPlayState == PlayState.Error
    private fun isPlayComplete() = videoView.currentPlayState == PlayState.Complete
    private fun isPlayIdle() = videoView.currentPlayState == PlayState.Idle

    /**
     * False while no info has been set.
     */
    private fun isFakeLiving() = info?.fakeLiving ?: false

    /**
     * Fake-living panels never arm. Arming also needs a seekable video in Playing, Pause or
     * Complete, and no drag already staged.
     */
    private fun onTouchHandleFingerDown() {
        if (isFakeLiving()) {
            return
        }
        if ((isPlayingOrPause() || isPlayComplete())
            && videoView.videoCanSeek) {
            if (trackingProgress == null) {
                canTouchHandleProgress = true
            }
        }
    }

    /**
     * A touch-handle drag commits through the same path as a seek-bar release. Staging is then
     * cleared whether or not anything was committed.
     */
    private fun onTouchHandleViewFingerUp() {
        if (!isFakeLiving() && canTouchHandleProgress && trackingProgress != null) {
            onSeekBarStopTrackingTouch()
        }

        trackingProgress = null
        canTouchHandleProgress = false

        // Auto-hide is scheduled only while playing. When paused, the controls stay as they are.
        if (isPlaying()) {
            // 延迟隐藏
            delayHideController()
        }
    }

    private fun handleTouchHandleViewFingerHScroll(dis: Float) {

        if (!canTouchHandleProgress) {
            return
        }

        // Disarming here makes the rest of this gesture a no-op.
        if (isPlayIdle() || isPlayError() || !videoView.videoCanSeek) {
            canTouchHandleProgress = false
            return
        }

        val totalDuration = videoView.totalDuration
        // With an unknown duration (zero or less) there is nothing to map pixels to.
        if (totalDuration <= 0L) {
            canTouchHandleProgress = false
            return
        }

        // 先取消之前的延迟隐藏任务
        cancelDelayHideController()

        // The controls are shown so the user can see the time label change during the drag.
        if (!topLayoutShow || !bottomLayoutShow) {
            changeController(top = true, bottom = true)
        }

        // 更新视图
        if (trackingProgress == null) {
            // The first scroll event of a gesture starts from the real position. Later events add
            // to the staged value.
            trackingProgress = videoView.currentPosition.toInt()
        }

        // 按水平滑动距离换算进度偏移
        val move = totalDuration * totalHScrollTimePercent / totalHScrollPX * -dis
        // Example with a 600000 ms video: 600000 * 0.25 / 1536 ≈ 97.66 ms per pixel, so a 10 px
        // drag to the right (dis = -10) moves forward about 976 ms. toInt truncates each step
        // toward zero.
        trackingProgress = trackingProgress!! + move.toInt()
        // Clamps the staged value to the range 0 to totalDuration.
        if (trackingProgress!! <= 0) {
            trackingProgress = 0
        } else if (trackingProgress!! >= totalDuration) {
            trackingProgress = totalDuration.toInt()
        }

        // 更新显示
        findViewById<VideoTime1>(R.id.time1).text = formatMillisecond(trackingProgress!!.toLong())
        // Setting progress from code reports fromUser false, so it is not staged again.
        findViewById<VideoSeekBar>(R.id.seekBar).progress = trackingProgress!!
    }

    /**
     * Always consumes the scroll. Each event is judged on its own, and only steps where horizontal
     * movement exceeds vertical movement seek. Equal movement does nothing.
     */
    private fun handleScroll(e1: MotionEvent?, e2: MotionEvent?, dx: Float, dy: Float) : Boolean {

        if (isFakeLiving()) {
            return true
        }

        val disX = abs(dx)
        val disY = abs(dy)
        if (disX > disY) {
            // 水平快进
            handleTouchHandleViewFingerHScroll(dx)
        }

        return true
    }

    /**
     * Unlike the play button, this does not cancel auto-hide after a pause. A pending hide job
     * checks isPlaying and so leaves the controls shown. It also does not schedule auto-hide after
     * starting playback.
     */
    private fun handleDoubleTap(): Boolean {

        if (isFakeLiving()) {
            return true
        }

        when(videoView.currentPlayState) {
            PlayState.Playing -> {
                videoView.pause()
                changeController(top = true, bottom = true)
            }
            PlayState.Pause -> {
                startPlay()
            }
            PlayState.Complete -> {
                startPlay()
            }
            else -> {
                // nothing to do
            }
        }
        return true
    }

    private fun handleSingleTap(): Boolean {
        // Hides both bars only while playing and at least one bar is shown. In every other case,
        // including pause, a tap shows both.
        if (isPlaying() && (topLayoutShow || bottomLayoutShow)) {
            changeController(top = false, bottom = false)
        } else {
            changeController(top = true, bottom = true)
        }
        return true
    }

    /**
     * seekBarLayer's visibility is the inverse of the flag: true hides it, false shows it.
     */
    private fun seekBarCanTouch(can: Boolean) {
        findViewById<View>(R.id.seekBarLayer)
            .visibility = if (can) View.GONE else View.VISIBLE
    }

    /**
     * A seek-bar drag only stages the target and updates the time label. The seek itself happens
     * in onSeekBarStopTrackingTouch.
     */
    private fun onSeekBarProgressChangedByUser(progress: Int) {

        if (isPlayError() || isPlayIdle() || !videoView.videoCanSeek) {
            trackingProgress = null
            return
        }

        trackingProgress = progress
        findViewById<VideoTime1>(R.id.time1).text = formatMillisecond(trackingProgress!!.toLong())
    }

    /**
     * Stops the bars sliding away during a drag. Auto-hide is scheduled again on release.
     */
    private fun onSeekBarStartTrackingTouch() {
        cancelDelayHideController()
    }

    /**
     * On release: Error or an unseekable video drops the drag, Idle snaps the bar back to 0, and
     * otherwise auto-hide is scheduled and the staged target is applied.
     */
    private fun onSeekBarStopTrackingTouch() {
        if (isPlayError() || !videoView.videoCanSeek) {
            trackingProgress = null
            return
        }

        if (isPlayIdle()) {
            // 重置 为 Start
            trackingProgress = null
            findViewById<VideoSeekBar>(R.id.seekBar).progress = 0
            return
        }

        delayHideController()

        // Null when the finger lifted without dragging, so nothing is seeked.
        if (trackingProgress != null) {
            if (isPlayingOrPause()) {
                // 快进
                videoView.seekTo(trackingProgress!!.toLong())
                if (!isPlaying()) {
                    // 快进后自动播放
                    startPlay()
                }

            } else if (isPlayComplete()) {
                // 自动播放
                startPlay()
                // The seek comes after startPlay, because startPlay from Complete seeks to the
                // start position. This order lets the staged target win.
                videoView.seekTo(trackingProgress!!.toLong())
            }

            trackingProgress = null
        }
    }

    /**
     * Binds new info and releases any earlier playback. It resets the title, disables seeking
     * until a state allows it, and restarts the ticker. Playback itself starts in onReadyPlay.
     */
    fun setup(info: OKVideoInfo) {

        this.info = info
        videoView.release()

        title.text = info.title
        seekBarCanTouch(false)

        // Cancels the old ticker first, so calling setup again does not stack tickers.
        countDownJob?.cancel()
        countDownJob = videoScope.launch {
            // Int.MAX_VALUE one-second ticks is about 68 years, so the loop in practice runs until
            // cancelled.
            repeat(Int.MAX_VALUE) {
                onTimeTick()
                delay(1000L)
            }
        }

        // Only fake-living info switches the widgets into this mode. Normal info leaves them as
        // they are.
        if (info.fakeLiving) {
            findViewById<VideoSeekBar>(R.id.seekBar).setFakeLiving()
            findViewById<VideoSmallPlayButton>(R.id.playButton).setFakeLiving()
            findViewById<VideoTime1>(R.id.time1).setFakeLiving()
            findViewById<VideoTime2>(R.id.time2).setFakeLiving()
            videoView.setPositionIsZeroWhenComplete(false)
        }
    }

    private fun onTimeTick() {
        setTimeInfoOnTick()
        checkNetTypeChange()
    }

    private fun setTimeInfoOnTick() {
        val time1S = formatMillisecond(videoView.currentPosition)
        val time2S = formatMillisecond(videoView.totalDuration)
        // While a drag is staged, both the label and the bar show the staged value, so the tick
        // does not pull them back to the playing position.
        val time = if (trackingProgress == null) { "" } else formatMillisecond(trackingProgress!!.toLong())

        findViewById<VideoTime1>(R.id.time1).text = time.ifEmpty { time1S }
        findViewById<VideoTime2>(R.id.time2).text = time2S
        // The max is reset on every tick so it follows the duration once it becomes known. toInt
        // covers durations up to Int.MAX_VALUE ms, about 24.8 days.
        findViewById<VideoSeekBar>(R.id.seekBar).max = videoView.totalDuration.toInt()
        findViewById<VideoSeekBar>(R.id.seekBar).progress = trackingProgress
            ?: videoView.currentPosition.toInt()

        // 动态更新进度条可拖动性
        if (isPlayingOrPause() || isPlayComplete()) {

            seekBarCanTouch(videoView.videoCanSeek)

        } else {

            seekBarCanTouch(false)
        }

        // fakeLiving 时按准备状态显示时间
        if (isFakeLiving()) {
            // Any exception here leaves the label's visibility unchanged.
            runCatching {
                findViewById<VideoTime1>(R.id.time1).visibility = if (videoView.hasPrepared) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
        } else {
            findViewById<VideoTime1>(R.id.time1).visibility = View.VISIBLE
        }
    }

    /**
     * Compares the previous tick's snapshot with the current readings and reacts only when a type
     * newly appears. GPRS is checked first, so if both appear in one tick, only the GPRS handler
     * runs. Losing every network triggers nothing.
     */
    private fun checkNetTypeChange() {

        val isGprs = lastNetTypeIsGPRS ?: false
        val isWifi = lastNetTypeIsWifi ?: false

        val hasGPRS = U.isGPRSConnected()
        val hasWifi = U.isWifiConnected()

        // The new snapshot is stored before the handlers run, so each switch is handled once.
        lastNetTypeIsGPRS = hasGPRS
        lastNetTypeIsWifi = hasWifi

        // 只比较到 mobile → wifi 以及 wifi → mobile
        if (!isGprs && hasGPRS) {
            // 切换到移动网络
            onNetTypeChangeToGPRS()
        } else if (!isWifi && hasWifi) {
            // 切换到 wifi
            onNetTypeChangeToWifi()
        }
    }

    /**
     * Does nothing if the warning is already up. With earlier consent it only toasts. Otherwise,
     * in Playing, Pause or Complete, it records whether playback was running, pauses it, and shows
     * the warning. Other states are left alone.
     */
    private fun onNetTypeChangeToGPRS() {

        if (notWifiLayout.visibility == View.VISIBLE) {
            return
        }

        if (hasConfirmNotWifi) {
            // 同意过警告，不需要暂停了
            longToast("你当前处于移动网络，继续播放将消耗流量")
        } else {
            if (isPlayingOrPause() || isPlayComplete()) {
                isPlayingWhenShowNotWifiLayout = isPlaying()
                if (isPlaying()) {
                    videoView.pause()
                }
                showNotWifiLayout()
            }
        }
    }

    /**
     * Acts only while the warning is visible. It then resumes or pauses according to
     * isPlayingWhenShowNotWifiLayout and clears that flag.
     */
    private fun onNetTypeChangeToWifi() {

        if (notWifiLayout.visibility == View.VISIBLE) {
            // 已经显示非Wifi界面

            notWifiLayout.visibility = View.GONE
            loading.visibility = if (videoView.isLoadingState) View.VISIBLE else View.GONE
            if (isPlayingWhenShowNotWifiLayout) {

                startPlay()
                delayHideController()
                changeController(top = true, bottom = true)
                errorLayout.visibility = View.GONE

            } else {

                videoView.pause()
                errorLayout.visibility = View.GONE
                cancelDelayHideController()
                changeController(top = true, bottom = true)

            }

            isPlayingWhenShowNotWifiLayout = false

        }
    }

    /**
     * Resets per-panel state, stops this panel's ticker and hide job, and releases the video. The
     * shared scope and the consent flag remain.
     */
    fun onDestroy() {
        isPlayingStateOnPause = false
        lastNetTypeIsWifi = null
        lastNetTypeIsGPRS = null
        isPlayingWhenShowNotWifiLayout = false

        canTouchHandleProgress = false
        trackingProgress = null

        info = null

        countDownJob?.cancel()
        countDownJob = null

        cancelDelayHideController()

        videoView.release()
    }

    /**
     * Seeding the snapshot here stops the first tick from reporting a network switch that did not
     * happen. Without consent on GPRS, the warning appears, flagged so that arriving wifi starts
     * playback.
     */
    fun onReadyPlay() {
        val hasGPRS = U.isGPRSConnected()
        lastNetTypeIsGPRS = hasGPRS
        lastNetTypeIsWifi = U.isWifiConnected()

        if (hasConfirmNotWifi || !hasGPRS) {

            startPlay()
            delayHideController()

            if (hasGPRS) {
                longToast("你当前处于移动网络，继续播放将消耗流量")
            }

        } else {

            isPlayingWhenShowNotWifiLayout = true
            showNotWifiLayout()
        }
    }

    /**
     * Hides loading and error, shows the top bar, hides the bottom bar and cancels auto-hide. It
     * does not pause, so callers pause first when needed.
     */
    internal fun showNotWifiLayout() {
        loading.visibility = View.GONE
        notWifiLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE

        cancelDelayHideController()
        changeController(top = true, bottom = false)
    }

    /**
     * Clearing isPlayingWhenShowNotWifiLayout means that a wifi switch after this pause will not
     * resume playback by itself.
     */
    fun onPause() {
        if (info == null) {
            isPlayingStateOnPause = false
            isPlayingWhenShowNotWifiLayout = false
            return
        }

        isPlayingStateOnPause = isPlaying()
        isPlayingWhenShowNotWifiLayout = false

        if (isPlaying()) {
            videoView.pause()
        }
    }

    /**
     * Restarts only if playback was running at onPause. On mobile data without consent, it shows
     * the warning with the resume flag false instead.
     */
    fun onResumed() {

        // 检查暂停前是否在播放
        if (info == null || isPlaying()) {
            // 没数据不需要检查，已经播放了，也不需要
            isPlayingStateOnPause = false
            return
        }

        if (isPlayingStateOnPause) {

            if (hasConfirmNotWifi || !U.isGPRSConnected()) {
                startPlay()
            } else {
                showNotWifiLayout()
                isPlayingWhenShowNotWifiLayout = false
            }
        }

        isPlayingStateOnPause = false
    }

    /**
     * The state branch runs first. The loading rule that follows depends on the error and warning
     * visibilities the branch just set: loading is hidden while either is shown, and otherwise
     * follows isLoading.
     */
    private fun makeUI(isLoading: Boolean, playState: PlayState, texture: TextureView) {

        // 一级 view 控制
        when(videoView.currentPlayState) {

            PlayState.Playing -> {
                title.text = info?.title ?: ""
                playButton.setImageResource(R.drawable.ic_video_button_pause)

                errorLayout.visibility = View.GONE
                notWifiLayout.visibility = View.GONE

                // seekbar 可拖动性重置
                seekBarCanTouch(videoView.videoCanSeek)
            }

            // This branch leaves notWifiLayout as it is, so the warning shown right after
            // videoView.pause() in onNetTypeChangeToGPRS is not cleared here.
            PlayState.Pause -> {
                title.text = info?.title ?: ""
                playButton.setImageResource(R.drawable.ic_video_button_play)

                errorLayout.visibility = View.GONE

                // seekbar 可拖动性重置
                seekBarCanTouch(videoView.videoCanSeek)

                cancelDelayHideController()
            }

            PlayState.Complete -> {
                title.text = info?.title ?: ""
                playButton.setImageResource(R.drawable.ic_video_button_play)

                errorLayout.visibility = View.GONE
                notWifiLayout.visibility = View.GONE

                // 强制关闭延迟关闭操作
                cancelDelayHideController()
                changeController(top = true, bottom = true)

                // seekbar 可拖动性重置
                seekBarCanTouch(videoView.videoCanSeek)
                // Runs each time makeUI is called while the state is Complete.
                info?.onComplete?.invoke()
            }

            PlayState.Error -> {
                title.text = info?.title ?: ""
                playButton.setImageResource(R.drawable.ic_video_button_play)

                notWifiLayout.visibility = View.GONE
                errorLayout.visibility = View.VISIBLE

                cancelDelayHideController()
                changeController(top = true, bottom = false)
                // The error text is chosen once, from U.isNetworkAvailable() at the moment the
                // error is displayed.
                seekBarCanTouch(false)

                // 设置 errorText
                findViewById<TextView>(R.id.errorText).text = if (U.isNetworkAvailable()) {
                    "加载失败"
                } else {
                    "世界上最远的距离就是没有网"
                }
            }

            PlayState.Idle -> {

                title.text = info?.title ?: ""
                playButton.setImageResource(R.drawable.ic_video_button_play)

                // 强制关闭延迟关闭操作
                cancelDelayHideController()
                changeController(top = true, bottom = true)

                errorLayout.visibility = View.GONE
                notWifiLayout.visibility = View.GONE

                // seekbar 可拖动性重置
                seekBarCanTouch(false)
            }
            else -> {
                // nothing to do
            }
        }

        // 二级 loading 控制
        if (notWifiLayout.visibility == View.VISIBLE
            || errorLayout.visibility == View.VISIBLE) {
            loading.visibility = View.GONE
        } else {
            loading.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
    }

    /**
     * Replaces any pending hide job. After 5000 ms it hides both bars, but only if playback is
     * still running. A pause during the wait keeps them shown.
     */
    internal fun delayHideController() {

        cancelDelayHideController()

        delayHideControllerJob = videoScope.launch {
            delay(1000 * 5)
            if (isPlaying()) {
                changeController(top = false, bottom = false)
            }
        }
    }

    internal fun cancelDelayHideController() {
        delayHideControllerJob?.cancel()
        delayHideControllerJob = null
    }

    /**
     * The flags are recorded at once, and running animations are cancelled so a new request
     * overrides one in flight. A hidden top bar moves by U.dp2px(-100) and a hidden bottom bar by
     * U.dp2px(100). Shown bars return to U.dp2px(0).
     */
    internal fun changeController(top: Boolean, bottom: Boolean) {

        topLayoutShow = top
        topLayout.animate().cancel()
        topLayout.animate().translationY(
                if (top) {
                    U.dp2px(0).toFloat()
                } else {
                    U.dp2px(-100).toFloat()
                }
        ).start()

        bottomLayoutShow = bottom
        bottomLayout.animate().cancel()
        bottomLayout.animate().translationY(
                if (bottom) {
                    U.dp2px(0).toFloat()
                } else {
                    U.dp2px(100).toFloat()
                }
        ).start()
    }

    /**
     * Without info or url, this does nothing. The state is read before start(url) changes it.
     * Pause resumes without seeking. Error returns to the position where it failed: an error at
     * 42000 ms gives start then seekTo(42000). Other states seek to the start position when it is
     * greater than 0.
     */
    internal fun startPlay() {
        val url = info?.url ?: return
        val isPause = isPlayingOrPause()
        val lastPauseAt = if (isPlayError()) {
            videoView.currentPosition
        } else {
            -1L
        }

        videoView.start(url)

        if (isPause) {
            return
        }

        if (lastPauseAt > 0L) {
            videoView.seekTo(lastPauseAt)
        } else {
            val start = getInitStartPosition()
            if (start > 0L) {
                videoView.seekTo(start)
            }
        }
    }

    /**
     * Returns 0 when info is null, which means startPlay does not seek.
     */
    private fun getInitStartPosition(): Long {
        return info?.startPosition ?: 0L
    }

}
