/*
 * Shows one drawable full-screen on a chosen background colour, with an optional shared-element
 * transition from the tapped view. The drawable does not travel in the Intent. start parks it in a
 * companion map keyed by its hashCode and sends only that key and the colour. onCreate removes the
 * entry and finishes at once if it is gone. A main-looper handler drops each entry after
 * TIMEOUT_TEMP (10 s), so the activity must be created within that window. A single tap closes the
 * screen.
 */
package com.lorvavik.phone.im.ui.activity

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.transition.Fade
import android.view.View
import android.view.Window
import com.lorvavik.phone.common.android.BaseActivity
import com.lorvavik.phone.common.widgets.TransformativeImageView
import com.lorvavik.phone.im.ui.R
import java.util.LinkedHashMap
import java.util.Locale

class ChatImageActivity : BaseActivity() {
    companion object {
        private const val KEY_HASH = "image_hash"
        private const val KEY_BACKGROUND = "background"
        private val defaultBackground = Color.parseColor("#000000")
        private const val TIMEOUT_TEMP = 10_000L
        /**
         * Shared by all instances. Drawables with equal hashCode share one key, so the later one
         * overwrites the earlier.
         */
        private val tempDrawableMap: MutableMap<Int, Drawable> by lazy { LinkedHashMap<Int, Drawable>() }
        private val UNSUPPORTED_ANIMATION_MANUFACTURER = arrayOf("xiaomi")
        /**
         * The message obj carries the key. Removing a key onCreate already took is a no-op. The
         * what code is not checked.
         */
        private val handler = Handler(Looper.getMainLooper()) {
            tempDrawableMap.remove(it.obj as? Int)
            true
        }

        fun start(activity: Activity, drawable: Drawable, backgroundColor: Int = defaultBackground) {
            start(activity, drawable, null, backgroundColor)
        }

        fun startWithAnimation(
            activity: Activity,
            drawable: Drawable,
            view: View,
            backgroundColor: Int = defaultBackground
        ) {
            start(activity, drawable, view, backgroundColor)
        }

        private fun start(
            activity: Activity,
            drawable: Drawable,
            view: View?,
            backgroundColor: Int
        ) {
            // The drawable is parked in memory and dropped after a timeout if the activity never picks it up
            val imageHash = drawable.hashCode().also {
                // The delayed message holds the same hash, so it later removes this entry unless
                // onCreate took it first.
                tempDrawableMap[drawable.hashCode()] = drawable
                handler.sendMessageDelayed(Message.obtain(handler, 1001, it), TIMEOUT_TEMP)
            }
            val intent = Intent(activity, ChatImageActivity::class.java).apply {
                putExtra(KEY_HASH, imageHash)
                putExtra(KEY_BACKGROUND, backgroundColor)
            }
            // A transition is built only when a view is given, SDK is at least Lollipop and the
            // lowercased manufacturer is not listed. For example "Xiaomi" becomes "xiaomi", so
            // options stay null and the start is plain.
            val options = view?.takeIf {
                Build.MANUFACTURER
                    .lowercase(Locale.getDefault())
                    .let { manufacturer ->
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                !UNSUPPORTED_ANIMATION_MANUFACTURER.contains(manufacturer)
                    }
            }?.let {
                // "image" must equal the transitionName set on the image view in onCreate.
                ActivityOptions.makeSceneTransitionAnimation(activity, it, "image")
            }
            activity.startActivity(intent, options?.toBundle())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestFeature must come before super.onCreate and setContentView, or the window rejects
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
                enterTransition = Fade()
                exitTransition = Fade()
            }
        }
        super.onCreate(savedInstanceState)

        // remove both fetches and frees the entry. With no extra the key is -1. A null result,
        // such as after the timeout or in a fresh process with an empty map, skips the layout and
        // finishes.
        tempDrawableMap.remove(intent.getIntExtra(KEY_HASH, -1))?.also {
            setContentView(R.layout.im_activity_chat_image)
            findViewById<View>(R.id.chat_image_root).setBackgroundColor(
                intent.getIntExtra(KEY_BACKGROUND, defaultBackground)
            )
            findViewById<TransformativeImageView>(R.id.chat_image_iv).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transitionName = "image"
                }
                setImageDrawable(it)
                setOnSingleTapListener {
                    onBackPressed()
                }
            }
        } ?: finish()
    }

    /**
     * Tap-to-close routes through here; behaviour is just the superclass default.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
