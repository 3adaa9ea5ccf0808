/*
 * Shows a retry page with an icon, a message picked by network availability, and a retry button.
 * set reapplies the content and the button listener each time the view is attached or made
 * visible, so the message matches the network state at that moment. The click reads
 * retryClickListener when it happens, so the listener can be replaced at any time.
 */
package com.lorvavik.jx.lib.widget.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.CommonButton

/**
 * 页面加载失败的默认视图
 */
class CommonErrorLayout constructor(context: Context,attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * JvmName renames the generated setter so it does not clash with the explicit
     * setRetryClickListener, which has the same JVM signature.
     */
    @set:JvmName("retryClickListener") var retryClickListener: (() -> Unit)? = null

    // callers set it in the setter form (`setRetryClickListener { }`)
    fun setRetryClickListener(l: (() -> Unit)?) { retryClickListener = l }

    init {
        LayoutInflater.from(context).inflate(R.layout.lw_layout_common_error, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        set()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE)
            set()
    }

    @SuppressLint("SetTextI18n")
    private fun set() {
        findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.common_abnormal_02)
        if (U.isNetworkAvailable()) {
            findViewById<TextView>(R.id.tv1).text = "加载失败"
        } else {
            findViewById<TextView>(R.id.tv1).text = "世界上最遥远的距离就是没有网"
        }
        findViewById<CommonButton>(R.id.retryBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                retryClickListener?.invoke()
            }
        })
    }

    /**
     * Runs the listener through the button, so nothing happens until set has registered the
     * button's listener on attach or on becoming visible.
     */
    fun performRetryClick() {
        findViewById<CommonButton>(R.id.retryBtn).performClick()
    }
}
