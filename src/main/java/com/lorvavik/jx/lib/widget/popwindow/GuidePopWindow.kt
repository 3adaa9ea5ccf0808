package com.lorvavik.jx.lib.widget.popwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.annotation.DrawableRes

/**
 * A guide tip: one image in a popup, closed by a tap on it or outside. The content is measured on
 * each change, so callers can place it by `contentView.measuredHeight` before showing it.
 */
class GuidePopWindow(context: Context) : PopupWindow(context) {
    private val image = ImageView(context).apply { adjustViewBounds = true }
    /**
     * WRAP_CONTENT, a negative value, means no width has been set. The image keeps its own size.
     */
    private var imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        contentView = image
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android versions. Transparent leaves only the image visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        image.setOnClickListener { dismiss() }
    }

    fun setDrawable(@DrawableRes res: Int) {
        image.setImageResource(res)
        // Remeasured so that measuredHeight matches the new image before the popup is shown.
        measureContent()
    }

    /** Width in px; the height follows the image's aspect ratio. */
    fun setImageWidth(width: Int) {
        imageWidth = width
        // The popup takes the same width, so the window matches the measured content.
        this.width = width
        measureContent()
    }

    private fun measureContent() {
        // An exact width lets adjustViewBounds scale the height. For example, a 300x200 px
        // drawable at width 600 measures 400 high.
        val widthSpec = if (imageWidth > 0) View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.EXACTLY)
        else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        image.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    }
}
