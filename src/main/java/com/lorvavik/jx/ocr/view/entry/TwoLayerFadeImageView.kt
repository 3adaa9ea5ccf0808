/*
 * Cross-fades between drawable resources using two stacked ImageViews that take turns. show()
 * loads the target drawable into the image view that is not currently showing, fades it in and
 * fades the other one out. Without a prior setResourceData, show() does nothing. setResourceData
 * blanks both views and makes them transparent.
 */
package com.lorvavik.jx.ocr.view.entry

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

class TwoLayerFadeImageView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private val iv1 = ImageView(context)
    private val iv2 = ImageView(context)
    private var currentShowingImageView: ImageView? = null

    private var resourceList: List<Int>? = null

    init {
        addView(iv2, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // iv1 is added last, so it is drawn above iv2.
        addView(iv1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setResourceData(list: List<Int>) {
        resourceList = list
        iv1.setImageBitmap(null)
        iv2.setImageBitmap(null)
        currentShowingImageView = null
        iv1.alpha = 0f
        iv2.alpha = 0f
    }

    fun show(index: Int, anim: Boolean = true) {
        if (resourceList == null) {
            return
        }
        // On the first call after setResourceData the current view is null, so iv1 is used; after
        // that the two views alternate.
        val toShowImageView = if (currentShowingImageView == iv1) {
            iv2
        } else {
            iv1
        }
        // index must lie within the list's bounds.
        toShowImageView.setImageResource(resourceList!![index])
        // 停掉现有动画
        currentShowingImageView?.animate()?.cancel()
        toShowImageView.animate()?.cancel()
        if (anim) {
            currentShowingImageView?.animate()?.alpha(0f)?.start()
            toShowImageView.animate()?.alpha(1f)?.start()
        } else {
            currentShowingImageView?.alpha = 0f
            toShowImageView.alpha = 1f
        }
        currentShowingImageView = toShowImageView
    }

}
