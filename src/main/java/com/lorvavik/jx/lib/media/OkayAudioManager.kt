/*
 * Wraps one shared AudioPlayerServer in a singleton that tracks the current URL, a play state and
 * a buffering flag, and reports each change through playStatusChangedListener. Callers drive it
 * with start, pause, seekTo and release. The player callbacks registered in init update the error,
 * buffering and completion state. Durations are cached per URL so that totalDuration can answer
 * before the player knows one.
 */
package com.lorvavik.jx.lib.media

import android.content.Context
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener
import com.lorvavik.mediaplayersdk.player.AudioPlayerServer
import com.lorvavik.mediaplayersdk.player.IPlayerStateListener

object OkayAudioManager {

    // 时间缓存
    private val totalDurationCache = HashMap<String, Long>()
    /**
     * Supplied durations take priority, because totalDuration reads this cache first and
     * onPrepared never overwrites an entry that exists.
     */
    fun givenTotalDuration(url: String, duration: Long) = totalDurationCache.put(url, duration)

    // 播放器
    private val player = AudioPlayerServer.getInstance(GlobalApplication.getApplication())
    // 当前播放的连接
    var currentPlayUrl: String? = null
        private set
    // 当前状态
    var currentPlayState = PlayState.Idle
        private set
    // 当前等待状态
    var isLoadingState = false
        private set

    // 状态监听回调
    // 这里设置之后会立马调用一次刷新数据
    var playStatusChangedListener: (url: String?, newState: PlayState, isLoading: Boolean) -> Unit = { _, _, _ -> }
        set(value) {
            // Only one listener is held, so assigning a new one drops the previous one.
            field = value
            value.invoke(currentPlayUrl, currentPlayState, isLoadingState)
        }

    // 进度监听
    var onProgressChangedListener: (() -> Unit)? = null

    // 实际播放时间
    val currentPlayPosition: Long
        get() =
            when(currentPlayState) {
                // Idle and Complete report 0 whatever position the player last held, and a
                // negative player position also becomes 0.
                PlayState.Idle, PlayState.Complete -> 0
                else -> {
                    if (player.currentPosition > 0) player.currentPosition.toLong() else 0
                }
            }

    // 总时间
    // 会尝试去获取缓存的数据
    val totalDuration: Long
        get() {
            // The lookup order is the cached value for this URL, then the player's duration if it
            // is positive, then 0.
            return totalDurationCache.get(currentPlayUrl ?: "") ?: if (player.duration > 0) player.duration.toLong() else 0
        }

    init {
        player.setPlayStatelistener(object : IPlayerStateListener{
            override fun onError(p0: String?, p1: String?, p2: Int) {
                // An error also clears loading, so a spinner stops.
                currentPlayState = PlayState.Error
                isLoadingState = false
                notifyStatusChanged()
            }

            override fun onPause(p0: String?) {}

            override fun onStart(p0: String?) { }

            override fun onBufferStart(p0: String?) {
                isLoadingState = true
                notifyStatusChanged()
            }

            override fun onBufferEnd(p0: String?) {
                isLoadingState = false
                notifyStatusChanged()
            }

            override fun onPrepared(p0: String?) {
                // 重新缓存总时间
                val duration = player.duration.toLong()
                // Only the first positive duration for each URL is cached, and only while Playing
                // or Pause, so a prepare that arrives after release (Idle) is not recorded.
                if (duration > 0 && currentPlayUrl != null && !totalDurationCache.containsKey(currentPlayUrl!!)) {
                    when(currentPlayState) {
                        PlayState.Playing, PlayState.Pause -> totalDurationCache[currentPlayUrl!!] = duration
                        else -> {}
                    }
                }

                isLoadingState = false
                notifyStatusChanged()
            }

            override fun onCompletion(p0: String?) {
                currentPlayState = PlayState.Complete
                isLoadingState = false

                notifyStatusChanged()
            }

            override fun onStop(p0: String?) { }
        })
        player.setProgressListener(object : IPlayerProgressListener{
            override fun onProgress(i: Int) {
                onProgressChangedListener?.invoke()
            }
        })
    }

    private fun notifyStatusChanged() = this.playStatusChangedListener.invoke(currentPlayUrl, currentPlayState, isLoadingState)

    fun start(url: String, seek: Long? = null) {
        // 不是同一个歌曲,先释放
        if (currentPlayUrl != url) {
            // For a new URL, release sets the state to Idle, so the when below always takes the
            // fresh-play branch.
            release()
        }

        currentPlayUrl = url
        when(currentPlayState) {
            // When the same URL is already playing, this only seeks and notifies no one.
            PlayState.Playing -> if (seek != null) {
                player.seekTo(seek.toInt())
            }
            PlayState.Pause -> {
                // Resuming calls play again with the same URL and leaves isLoadingState as it is.
                player.play(currentPlayUrl)
                if (seek != null) {
                    player.seekTo(seek.toInt())
                }
                currentPlayState = PlayState.Playing
                notifyStatusChanged()
            }
            PlayState.Complete, PlayState.Error, PlayState.Idle -> {
                // This second release gives listeners an Idle notification before the Playing one,
                // and for a new URL they see Idle twice.
                release()
                player.play(currentPlayUrl)
                if (seek != null) {
                    player.seekTo(seek.toInt())
                }
                currentPlayState = PlayState.Playing
                // Loading stays true until onPrepared or onBufferEnd clears it.
                isLoadingState = true
                notifyStatusChanged()
            }
        }
    }

    fun pause() {
        // Only Playing can pause; other states are ignored silently.
        when(currentPlayState) {
            PlayState.Playing -> {
                player.pause()
                currentPlayState= PlayState.Pause
                notifyStatusChanged()
            }
            else -> {}
        }
    }

    /**
     * This always notifies, even when already Idle, and keeps currentPlayUrl so that seekTo and
     * totalDuration still use it.
     */
    fun release() {
        player.stop()
        isLoadingState = false
        currentPlayState = PlayState.Idle
        notifyStatusChanged()
    }

    fun seekTo(seek: Long) {
        // The seek goes to the player in any state once a URL exists, and no notification follows.
        if (currentPlayUrl == null) return
        player.seekTo(seek.toInt())
    }

    enum class PlayState {

        Idle,
        Playing,
        Pause,
        Complete,
        Error;

    }

}
