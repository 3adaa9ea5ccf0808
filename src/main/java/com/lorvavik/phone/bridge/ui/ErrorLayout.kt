/*
 * Shows an error view whose message and icon depend on whether the network is reachable, checked
 * once at creation and again each time the view is made visible. Components exposes the root and
 * the retry button, while the content, icon and text views stay private to it. checkNetworkUI
 * looks the views up again by id rather than going through Components, so both rely on the same
 * layout ids.
 */
package com.lorvavik.phone.bridge.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvavik.phone.bridge.R
import com.lorvavik.phone.bridge.internal.isNetworkAvailable

internal class ErrorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    val components: Components

    class Components(
        val self: FrameLayout,
        private val content: LinearLayout,
        private val iconImage: ImageView,
        private val textView: TextView,

        val retryButton: TextView
    )


    init {
        /**
         * Attaching to this view lets the findViewById calls below resolve the inflated children.
         */
        LayoutInflater.from(context).inflate(R.layout.magic_sdk_error_layout, this, true)

        components = Components(
            this,
            findViewById(R.id.contentLayout),
            findViewById(R.id.iconImageView),
            findViewById(R.id.textTextView),
            findViewById(R.id.retryButton)
        )
        /**
         * Sets the first message and icon before any visibility change happens.
         */
        checkNetworkUI()
    }


    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // 显示时 重新检测一次网络状态更新界面
        if(visibility == View.VISIBLE)
        {
            checkNetworkUI()
        }
    }

    private fun checkNetworkUI() {
        // runCatching swallows any exception from the network check or the view lookups, leaving
        // the previous text and icon in place.
        kotlin.runCatching {
            // A reachable network means the failure came from elsewhere, so the generic failure
            // text and icon are shown; otherwise the no-network text and icon are shown.
            if (isNetworkAvailable()) {
                findViewById<TextView>(R.id.textTextView).text = "加载失败"
                findViewById<ImageView>(R.id.iconImageView).run {
                    setImageResource(R.drawable.magic_sdk_common_state_holder_1)
                }
            } else {
                findViewById<TextView>(R.id.textTextView).text = "世界上最遥远的距离就是没有网"
                findViewById<ImageView>(R.id.iconImageView).run {
                    setImageResource(R.drawable.ocr_common_ic_network_error)
                }
            }

        }
    }


}
