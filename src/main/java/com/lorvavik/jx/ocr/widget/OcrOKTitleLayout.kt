/*
 * Shows a title bar with an optional back icon and a title text, inflated into this FrameLayout.
 * Callers change it through changeUI, which edits one UIInfo kept for the view's lifetime and then
 * pushes the whole state onto the views. Fields a block leaves alone keep their earlier values.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lorvavik.jx.ocr.R

class OcrOKTitleLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    class UIInfo {
        var showBackArrow: Boolean = true
        var backArrowResource: Int = R.drawable.ocr_common_arrow_back
        var backArrowPressed: (() -> Unit)? = null
        var titleString: String? = null
    }

    private val uiInfo: UIInfo = UIInfo()

    /**
     * Every call reapplies all fields (visibility, click listener, padding, icon and title), even
     * when the block changed only one of them.
     */
    fun changeUI(block: UIInfo.() -> Unit) {
        block(uiInfo)

        if(uiInfo.showBackArrow){
            findViewById<ImageView>(R.id.backIcon).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.backIcon).setOnClickListener { uiInfo.backArrowPressed?.invoke() }
            // The default arrow gets 8 dp of right padding via dp2px and any other resource gets
            // none; the left, top and bottom padding are kept.
            if(uiInfo.backArrowResource == R.drawable.ocr_common_arrow_back) {
                findViewById<ImageView>(R.id.backIcon).setPadding(
                    findViewById<ImageView>(R.id.backIcon).paddingLeft,
                    findViewById<ImageView>(R.id.backIcon).paddingTop,
                    findViewById<ImageView>(R.id.backIcon).context.dp2px(8),
                    findViewById<ImageView>(R.id.backIcon).paddingBottom
                )
            }else{
                findViewById<ImageView>(R.id.backIcon).setPadding(
                    findViewById<ImageView>(R.id.backIcon).paddingLeft,
                    findViewById<ImageView>(R.id.backIcon).paddingTop,
                    0,
                    findViewById<ImageView>(R.id.backIcon).paddingBottom
                )
            }
            findViewById<ImageView>(R.id.backIcon).setImageResource(uiInfo.backArrowResource)
        }else {
            findViewById<ImageView>(R.id.backIcon).visibility = View.GONE
        }

        // A null title clears the text.
        findViewById<TextView>(R.id.title).text = uiInfo.titleString ?: ""
    }

    val titleTextView: TextView

    init {
        // Attaching to this puts the inflated views inside the layout, so findViewById finds
        // backIcon and title here and in changeUI.
        LayoutInflater.from(context).inflate(R.layout.ocr_layout_ok_title_layout, this, true)
        titleTextView = findViewById(R.id.title)
    }
}
