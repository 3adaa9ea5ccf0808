/*
 * Hosts VideoPlayFragment full screen for one video URL taken from the intent. If the URL is
 * missing or blank, the page finishes at once. Otherwise the title, fake-live flag, start position
 * and sign extras are copied onto the fragment. When fake-live playback completes, the fragment
 * calls onFakeLivingPlayComplete, which finishes the page and posts an app event under the key
 * held in the intent. That key is unregistered at completion and again in onDestroy.
 */
package com.lorvavik.jx.module.base.ui

import android.os.Bundle
import android.view.View
import com.lorvavik.jx.lib.baseutil.appEvent
import com.lorvavik.jx.module.base.R

class VideoPlayActivity : OkayBaseActivity() {
    companion object {

        const val key_url = "url"
        const val key_title = "title"
        const val key_fake_living = "fake_living"
        const val key_start_position = "start_p"
        const val key_sign = "sign"
        /**
         * 假直播播放完成事件的 key 所在的 extra 名。
         * 播放完成时关闭本页，并以该 key 发送事件；页面销毁时注销该事件。
         */
        const val key_listener_fake_living_complete_tag = "fake_living_complete"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These flags hide the navigation and status bars. IMMERSIVE_STICKY lets a swipe show them
        // only briefly.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        val url = intent.getStringExtra(key_url)
        if (url.isNullOrBlank()) {
            finish()
            return
        }
        setContentView(R.layout.activity_video_play)
        val fragment = VideoPlayFragment().apply {
            this.url = url
            this.title = intent.getStringExtra(key_title)
            this.fakeLiving = intent.getBooleanExtra(key_fake_living, false)
            startPosition = intent.getLongExtra(key_start_position, 0L)
            this.sign = intent.getStringExtra(key_sign)
        }
        // commitNowAllowingStateLoss runs the replace synchronously, so the fragment is attached
        // before onCreate returns, and it does not throw if state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commitNowAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterFakeLivingCompleteEvent()
    }

    private fun unregisterFakeLivingCompleteEvent() {
        val key = intent.getStringExtra(key_listener_fake_living_complete_tag)
        if (key != null) {
            appEvent.unregisterAppEvent(key)
        }
    }

    /**
     * Without a key in the intent, the page stays open and nothing is posted. The unregister call
     * then finds no key and does nothing.
     */
    fun onFakeLivingPlayComplete() {
        val key = intent.getStringExtra(key_listener_fake_living_complete_tag)
        if (key != null) {
            // finish is requested before the event is posted, so handlers of the event run while
            // this page is already finishing.
            finish()
            appEvent.postAppEvent(key)
        }
        unregisterFakeLivingCompleteEvent()
    }

}
