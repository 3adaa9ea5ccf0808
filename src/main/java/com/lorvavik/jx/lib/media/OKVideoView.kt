/*
 * Plays a url through an IjkMediaPlayer inside a FrameLayout that inflates a texture view, and
 * reports loading and play state to uiStateChangedListener. start() either resumes the current
 * player or builds a new one through releaseAndPlay and initMediaPlayer. The info, prepared,
 * completion and error callbacks ignore any player that is no longer the current one. release()
 * resets all state and stops the old player on a background coroutine. Pause and seek requests
 * made before preparation are stored and replayed once the player is prepared.
 */
package com.lorvavik.jx.lib.media

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import java.io.IOException
import kotlin.math.max

class OKVideoView(
    context: Context,
    attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {


    enum class PlayState { Idle, Playing, Pause, Error, Complete }

    /**
     * The setter calls notifyUIChange right away, so a newly attached listener receives the
     * current state without waiting for the next change.
     */
    var uiStateChangedListener: ((loading: Boolean, state: PlayState, textureView: TextureView) -> Unit)? = null
        set(value) {
            field = value
            notifyUIChange()
        }


    private var mediaPlayer: IjkMediaPlayer? = null
    private var enableAccurateSeek: Boolean = false
    private var positionIsZeroWhenComplete: Boolean = true
    var url: String? = null
        private set
    var isLoadingState: Boolean = false
        private set
    @Volatile
    var currentPlayState = PlayState.Idle
        private set
    var videoCanSeek = true
        private set
    /**
     * Set when pause() takes effect and cleared on restart, release, completion or error; the
     * buffering-end and prepared callbacks read it and call pause() again.
     */
    private var futurePauseTag = false
    /**
     * -1 means no pending seek; any other value is a seek asked for before preparation, which the
     * prepared callback applies.
     */
    private var futureSeekToProgress: Long = -1
    var hasPrepared = false
        private set


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_ok_videoview, this, true)
        findViewById<OkTextureView>(R.id.textureView).apply {
            this.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    // The Surface is stored on the view so that initMediaPlayer can attach it to a
                    // player created later; this line also attaches it to a player that already
                    // exists.
                    this@OKVideoView.setKeyValue("surface", Surface(surface))
                    mediaPlayer?.setSurface(this@OKVideoView.getKeyValue("surface") as Surface)
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {

                    // Returning false means TextureView does not release the SurfaceTexture
                    // itself.
                    return false
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

                }
            }
        }
    }


    /**
     * start() is called right after prepareAsync, before preparation finishes, so the state
     * becomes Playing while loading is still true; the prepared callback clears loading. If init
     * or setDataSource throws, runCatching swallows it and the state stays Idle from release(),
     * with url still set.
     */
    private fun releaseAndPlay(url: String) {
        release()
        this.url = url
        runCatching {
            initMediaPlayer()
            mediaPlayer!!.prepareAsync()
            mediaPlayer!!.start()
            isLoadingState = true
            currentPlayState = PlayState.Playing
            notifyUIChange()
        }
    }

    /**
     * Resumes the existing player without preparing it again, and drops any pending re-pause.
     */
    private fun reStartPlay() {
        runCatching {
            mediaPlayer?.start()
            currentPlayState = PlayState.Playing
            futurePauseTag = false
            notifyUIChange()
        }
    }

    /**
     * A different url first calls release(), which sets the state to Idle, so the when picks
     * releaseAndPlay. For example, paused on A, start(B) builds a new player for B. The same url
     * while Playing does nothing, and while paused it resumes.
     */
    fun start(url: String) {
        if (this.url != url) {
            release()
        }
        this.url = url
        when (currentPlayState) {
            PlayState.Idle -> releaseAndPlay(url)
            PlayState.Pause -> reStartPlay()
            PlayState.Complete -> {
                releaseAndPlay(url)
            }
            PlayState.Error -> {
                releaseAndPlay(url)
            }
            else -> {

            }
        }
    }


    /**
     * mediaPlayer is set to null so that late callbacks from the old player fail the identity
     * checks in initMediaPlayer.
     */
    fun release() {
        currentPlayState = PlayState.Idle
        isLoadingState = false
        futurePauseTag = false
        hasPrepared = false
        futureSeekToProgress = -1
        mediaPlayer?.let { releaseMediaPlayerAsync(it) }
        mediaPlayer = null
        url = null
        videoCanSeek = true
        notifyUIChange()
    }


    // Stops and releases the player off the main thread.
    private fun releaseMediaPlayerAsync(mp: IMediaPlayer) {
        // viewScope belongs to the companion, so this coroutine is not tied to the lifetime of any
        // single view.
        viewScope.launch {
            U.withDefaultContext {
                mp.stop()
                mp.reset()
                mp.release()
            }
            System.gc()
        }
    }

    fun pause() {
        when (currentPlayState) {
            PlayState.Playing -> {
                runCatching {
                    mediaPlayer?.pause()
                    currentPlayState = PlayState.Pause
                    futurePauseTag = true
                    notifyUIChange()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Before preparation the target is only stored. Calls are ignored in Idle, Complete or Error,
     * or after the stream has reported that it cannot be seeked.
     */
    fun seekTo(p: Long) {
        if (!videoCanSeek) {
            return
        }
        when (currentPlayState) {
            PlayState.Playing, PlayState.Pause -> {
                runCatching {
                    if (hasPrepared) {
                        futureSeekToProgress = -1
                        mediaPlayer?.seekTo(p)
                    } else {
                        futureSeekToProgress = p
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * A pending seek is reported as the position so the UI does not jump back while preparing.
     * With a 60000 duration, a pending 90000 reads as 60000 and a pending 5000 as 5000. With -1
     * pending, the player's position is read. The check totalDuration >= 1 keeps an unknown
     * duration from clamping the position to 0.
     */
    val currentPosition: Long get() {
        val mediaPlayer = mediaPlayer ?: return 0
        return when (currentPlayState) {
            PlayState.Idle -> {
                0
            }
            PlayState.Error -> {
                max(0, mediaPlayer.currentPosition)
            }
            PlayState.Playing, PlayState.Pause -> {
                val totalDuration = this.totalDuration
                when {
                    totalDuration >= 1 && futureSeekToProgress > totalDuration -> {
                        totalDuration
                    }
                    futureSeekToProgress >= 0 -> {
                        futureSeekToProgress
                    }
                    else -> {
                        mediaPlayer.currentPosition
                    }
                }
            }
            PlayState.Complete -> {
                if (positionIsZeroWhenComplete) {
                    0
                } else {
                    totalDuration
                }
            }
        }
    }

    /**
     * Looks in the shared cache first. Without a cached value it uses the player's duration
     * clamped at zero, or returns 0 when there is no player.
     */
    val totalDuration: Long get() {
        val mediaPlayer = this.mediaPlayer
        val d = totalDurationCache[url]
        return d ?: if (null == mediaPlayer) {
            0
        } else {
            max(0, mediaPlayer.duration)
        }
    }

    /**
     * Applied to the current player now; initMediaPlayer applies it again to every later player.
     */
    fun enableAccurateSeek(enable: Boolean) {
        this.enableAccurateSeek = enable
        notifyAccurateSeekOption()
    }

    fun setPositionIsZeroWhenComplete(isZero: Boolean) {
        positionIsZeroWhenComplete = isZero
    }

    @Throws(IOException::class)
    private fun initMediaPlayer() {
        // Options, surface and listeners are set before setDataSource, which is called last.
        mediaPlayer = IjkMediaPlayer()
        opt()
        notifyAccurateSeekOption()
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        getKeyValue("surface")?.let {
            mediaPlayer!!.setSurface(it as Surface)
        }

        mediaPlayer!!.setOnInfoListener { p, what, extra ->
            if (p !== mediaPlayer) return@setOnInfoListener true
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    isLoadingState = true
                    notifyUIChange()
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    isLoadingState = false
                    if (futurePauseTag) {
                        pause()
                    }
                    futurePauseTag = false
                    notifyUIChange()
                }
                MediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> {
                    videoCanSeek = false
                }
            }
            true
        }

        mediaPlayer!!.setOnPreparedListener { mp ->
            if (mp !== mediaPlayer) return@setOnPreparedListener
            // Setting hasPrepared before the replayed seek makes seekTo call the player instead of
            // storing the value again.
            hasPrepared = true
            isLoadingState = false
            // Caching the duration here lets totalDuration answer for this url without a live
            // player.
            url?.let { totalDurationCache[it] = mp.duration }
            if (futureSeekToProgress >= 0) {
                // Clamps the stored target to the real duration, so a pending 90000 on a 60000
                // clip seeks to 60000.
                seekTo(if (futureSeekToProgress > mp.duration) mp.duration else futureSeekToProgress)
            }
            // Cleared after the seek so currentPosition goes back to the player's real
            // position.
            futureSeekToProgress = -1
            if (futurePauseTag) {
                pause()
            }
            futurePauseTag = false
            notifyUIChange()
            // Sizes the texture view to the video once its dimensions are known.
            this.findViewById<OkTextureView>(R.id.textureView).adaptSize(mp.videoWidth, mp.videoHeight)
        }

        mediaPlayer!!.setOnVideoSizeChangedListener { p, width, height, sar_num, sar_den ->
            this.findViewById<OkTextureView>(R.id.textureView).adaptSize(width, height)
        }

        // Completion clears preparation and pending requests, so a later start() rebuilds the
        // player through releaseAndPlay.
        mediaPlayer!!.setOnCompletionListener {
            if (it !== mediaPlayer) return@setOnCompletionListener
            currentPlayState = PlayState.Complete
            isLoadingState = false
            futurePauseTag = false
            hasPrepared = false
            futureSeekToProgress = -1
            notifyUIChange()
        }


        // Returning true reports the error as handled.
        mediaPlayer!!.setOnErrorListener { p, what, extra ->
            if (p !== mediaPlayer) return@setOnErrorListener true
            currentPlayState = PlayState.Error
            isLoadingState = false
            futurePauseTag = false
            hasPrepared = false
            futureSeekToProgress = -1
            notifyUIChange()
            true
        }
        // Uri.parse reads the url that releaseAndPlay stored just before calling this method.
        mediaPlayer!!.setDataSource(this@OKVideoView.context, Uri.parse(url), HashMap<String, String>(0))
    }

    private fun opt() {
        mediaPlayer?.setOption(4, "reconnect", 10)
        mediaPlayer?.setOption(1, "dns_cache_clear", 1)
    }

    private fun notifyAccurateSeekOption() =
        mediaPlayer?.setOption(4, "enable-accurate-seek", if (enableAccurateSeek) 1L else 0L)

    /**
     * Logs only in debug builds. Exceptions thrown by the listener are swallowed so they cannot
     * break a player callback.
     */
    private fun notifyUIChange() {
        if (U.isDebugAPK()) {
            Log.e(
                    "okay_video_view",
                    """
                |
                url : $url
                loading : $isLoadingState  
                state: $currentPlayState
                |
            """
            )
        }
        runCatching {
            uiStateChangedListener?.invoke(isLoadingState, currentPlayState, this.findViewById<OkTextureView>(R.id.textureView))
        }
    }

    companion object {
        /**
         * Shared by every instance and keyed by url; entries are written in the prepared callback.
         */
        val totalDurationCache = HashMap<String, Long>()
        private val viewScope = MainScope()
    }
}
