package com.lorvavik.jx.lib.widget.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.OKFrameLayout
import com.lorvavik.jx.lib.widget.skin.OKTextView

class OKTitleLayout(context: Context, attrs: AttributeSet?) : OKFrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.lw_layout_ok_title_layout, this, true)
    }

    /**
     * Defaults: back arrow shown, no title, and nothing happens on a press until backArrowPressed
     * is set.
     */
    class UIInfo {
        @set:JvmName("titleString") var titleString: String? = null
        @set:JvmName("showBackArrow") var showBackArrow: Boolean = true
        var backArrowResource: Int = R.drawable.common_arrow_back
        @set:JvmName("backArrowPressed") var backArrowPressed: (() -> Unit)? = null

        // callers also use the setter form (`it.setTitleString(..)`)
        fun setTitleString(v: String?) { titleString = v }
        fun setShowBackArrow(v: Boolean) { showBackArrow = v }
        fun setBackArrowPressed(v: (() -> Unit)?) { backArrowPressed = v }
    }

    private val uiInfo = UIInfo()
    val titleTextView: TextView = findViewById<OKTextView>(R.id.title)
    /**
     * The block changes the fields kept in uiInfo, so settings from earlier calls stay unless
     * changed; the whole UI is then applied again. It gets uiInfo both as receiver and as
     * argument, since callers use either form.
     */
    fun changeUI(block: UIInfo.(UIInfo) -> Unit) {
        uiInfo.block(uiInfo)
        uiInfo.apply {
            if (showBackArrow) {
                findViewById<ImageView>(R.id.backIcon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.backIcon).setOnClickListener { backArrowPressed?.invoke() }
                findViewById<ImageView>(R.id.backIcon).setImageResource(backArrowResource)
            } else {
                // The click listener is left in place when hidden; only visibility changes.
                findViewById<ImageView>(R.id.backIcon).visibility = View.GONE
            }
            findViewById<OKTextView>(R.id.title).text = titleString ?: ""
        }
    }
}
