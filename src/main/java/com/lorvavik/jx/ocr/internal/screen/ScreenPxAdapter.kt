/*
 * Scales the pixel-based layout values of a view tree in place. adaptViewsRecursive walks a
 * ViewGroup, asks the interceptor about each view, and passes each view that is not skipped to
 * adaptView. adaptView marks the view so it is scaled only once, then scales size, margins,
 * padding, minimum size, translation and elevation, adding the extra ConstraintLayout fields and
 * TextView text size. All numbers go through the scale functions, which keep 0 as 0 and otherwise
 * defer to PxScaleCore.
 */
package com.lorvavik.jx.ocr.internal.screen

import android.app.Activity
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.ocr.R

object ScreenPxAdapter:IScreenAdapter {
    /**
     * 在适配前进行一些处理后，递归将 ViewGroup 布局中子 view 进行 px 适配
     * @param viewGroup
     */
    override fun adaptViewsRecursive(viewGroup: ViewGroup, onInterceptAdapt: (View) -> Boolean) {
        val count = viewGroup.childCount
        if (!onInterceptAdapt(viewGroup)) adaptView(viewGroup)
        for (i in 0 until count) {
            val childView = viewGroup.getChildAt(i)
            if (onInterceptAdapt(childView)) continue
            if (childView is ViewGroup) adaptViewsRecursive(childView, onInterceptAdapt) else adaptView(childView)
        }
    }

    override fun adaptView(view: View) {
        // The tag is set before any scaling. A second call on the same view, such as running
        // adaptPxUI twice over one screen, returns here and does not scale the values again.
        if (isocr_screen_adapted(view)) return
        setocr_screen_adapted(view, true)

        //依据父布局做不同适配
        val parentView = view.layoutParams
        // The first matching params type wins. With no layout params, a fresh WRAP_CONTENT params
        // object is scaled instead; it is not attached to the view, so only padding, minimum size,
        // translation and elevation actually change.
        if (parentView is RelativeLayout.LayoutParams) adaptForParentRelativeLayout(view) else if (parentView is LinearLayout.LayoutParams) adaptForParentLinerLayout(view) else if (parentView is FrameLayout.LayoutParams) adaptForParentFrameLayout(
            view
        ) else if (parentView is RecyclerView.LayoutParams) adaptForParentRecyclerView(view) else if (parentView is ConstraintLayout.LayoutParams) adaptForParentConstraintLayout(
            view
        ) else adaptCommonParams(view, parentView ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        //TextView 需要缩放字体
        if (view is TextView) adaptTextSize(view)
        //可以做更多控件的适配
    }

    /**
     * Zero returns at once without consulting PxScaleCore; the other three scale functions follow
     * the same rule.
     */
    override fun scaleWidth(size: Int): Int {

        if(size == 0) return 0

        return PxScaleCore.getScaleWidth(size)

    }

    override fun scaleWidthFloat(size: Float): Float {
        if(size==0f) return 0f

        return PxScaleCore.getScaleWidthFloat(size)
    }

    override fun scaleHeight(size: Int): Int {
        if(size == 0) return 0

        return PxScaleCore.getScaleHeight(size)
    }

    override fun scaleHeightFloat(size: Float): Float {
        if(size == 0f) return 0f
        return PxScaleCore.getScaleHeightFloat(size)
    }

    private fun adaptForParentLinerLayout(view: View) {
        val layoutParams = view.layoutParams

        adaptCommonParams(view, layoutParams)
    }

    private fun adaptForParentRelativeLayout(view: View) {
        val layoutParams = view.layoutParams

        adaptCommonParams(view, layoutParams)
    }

    private fun adaptForParentFrameLayout(view: View) {
        val layoutParams = view.layoutParams

        adaptCommonParams(view, layoutParams)
    }

    private fun adaptForParentRecyclerView(view: View) {
        val layoutParams = view.layoutParams

        adaptCommonParams(view, layoutParams)
    }

    private fun adaptForParentConstraintLayout(view: View) {
        val layoutParams = view.layoutParams
        adaptCommonParams(view, layoutParams)
        // After the common scaling, the ConstraintLayout-only fields are scaled too: circle
        // radius, gone margins and match-constraint bounds.
        if (layoutParams is ConstraintLayout.LayoutParams) {


            val params: ConstraintLayout.LayoutParams = layoutParams

            params.circleRadius = scaleWidth(params.circleRadius)
            params.goneLeftMargin = scaleWidth(params.goneLeftMargin)
            params.goneTopMargin = scaleWidth(params.goneTopMargin)
            params.goneRightMargin = scaleWidth(params.goneRightMargin)
            params.goneBottomMargin = scaleWidth(params.goneBottomMargin)
            params.matchConstraintMinWidth = scaleWidth(params.matchConstraintMinWidth)
            params.matchConstraintMinHeight = scaleWidth(params.matchConstraintMinHeight)
            params.matchConstraintMaxWidth = scaleWidth(params.matchConstraintMaxWidth)
            params.matchConstraintMaxHeight = scaleWidth(params.matchConstraintMaxHeight)
        }
    }

    /**
     * Size and margins are computed from the given unscaled values, not the current params, so
     * repeating a call gives the same result. Nothing happens unless the params are
     * MarginLayoutParams, and the ocr_screen_adapted tag is neither read nor set.
     */
    fun adapt(view: View, width: Int, height: Int, leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
        val params = view.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            params.width = if (width == ViewGroup.LayoutParams.WRAP_CONTENT || width == ViewGroup.LayoutParams.MATCH_PARENT) {
                width
            } else {
                scaleWidth(width)
            }
            params.height = if (height == ViewGroup.LayoutParams.WRAP_CONTENT || height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height
            } else {
                scaleWidth(height)
            }
            params.leftMargin = scaleWidth(leftMargin)
            params.rightMargin = scaleWidth(rightMargin)
            params.topMargin = scaleWidth(topMargin)
            params.bottomMargin = scaleWidth(bottomMargin)
        }
    }

    private fun adaptCommonParams(view: View, layoutParams: ViewGroup.LayoutParams) {
        //layoutParams 宽高缩放
        if (layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT
            && layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT
        ) {
            layoutParams.width = scaleWidth(layoutParams.width)
        }
        if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT
            && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT
        ) {
            layoutParams.height = scaleWidth(layoutParams.height)
        }

        if (layoutParams is ViewGroup.MarginLayoutParams) {

            val params = layoutParams as? ViewGroup.MarginLayoutParams

            // The four physical margins are captured before marginStart and marginEnd are
            // rewritten, and each is then scaled from its captured value.
            val layoutLeftMargin = params!!.leftMargin
            val layoutTopMargin = params.topMargin
            val layoutRightMargin = params.rightMargin
            val layoutBottomMargin = params.bottomMargin

            if (params.isMarginRelative) {
                params.marginStart = scaleWidth(params.marginStart)
                params.marginEnd = scaleWidth(params.marginEnd)
            }

            params.leftMargin = scaleWidth(layoutLeftMargin)
            params.rightMargin = scaleWidth(layoutRightMargin)
            params.topMargin = scaleWidth(layoutTopMargin)
            params.bottomMargin = scaleWidth(layoutBottomMargin)

        }

        //padding
        view.setPadding(
            scaleWidth(view.paddingLeft),
            scaleWidth(view.paddingTop),
            scaleWidth(view.paddingRight),
            scaleWidth(view.paddingBottom)
        )
        view.minimumWidth = scaleWidth(view.minimumWidth)
        view.minimumHeight = scaleWidth(view.minimumHeight)
        view.translationX = scaleWidthFloat(view.translationX)
        view.translationY = scaleHeightFloat(view.translationY)
        // elevation and translationZ exist only from API 21, so older devices leave them alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.elevation = scaleWidthFloat(view.elevation)
            view.translationZ = scaleHeightFloat(view.translationZ)
        }
    }

    fun setocr_screen_adapted(view: View, isAdapted: Boolean) = view.setTag(R.id.ocr_screen_adapted, isAdapted)

    /**
     * Anything other than a stored true, including a missing tag, counts as not yet adapted.
     */
    fun isocr_screen_adapted(view: View):Boolean = (view.getTag(R.id.ocr_screen_adapted) == true)


    private fun adaptTextSize(textView: TextView) {
        // textSize is already in pixels and is truncated before scaling, so 13.5px is scaled as
        // 13. COMPLEX_UNIT_PX stops any further density conversion.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(textView.textSize.toInt()).toFloat())
    }

}
