/*
 * Rescales layout sizes, margins, paddings, minimum sizes and text sizes from design pixels to the
 * device through PxScaleCore. adaptViewsRecursive walks a view tree depth first and lets a caller
 * predicate skip views. adaptView tags each view under R.id.adapted before scaling it, so walking
 * the same tree again leaves scaled views alone. The scaling path is chosen by the type of the
 * view's layout params, and every path runs adaptCommonParams. ConstraintLayout params also get
 * their constraint-specific sizes scaled.
 */
package com.lorvavik.jx.lib.widget.screen

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.lib.widget.R

/**
 * 默认采用px适配设计稿
 */
object ScreenPxAdapter : IScreenAdapter {

    /**
     * The group is adapted before its children. A child group rejected by the predicate is skipped
     * along with its whole subtree, but a rejected root still has its children visited.
     */
    override fun adaptViewsRecursive(viewGroup: ViewGroup,onInterceptAdapt: (View) -> Boolean) {
        val childCount = viewGroup.childCount
        if(!onInterceptAdapt.invoke(viewGroup)){
            adaptView(viewGroup)
        }
        for (i in 0 until childCount) {
            val child = viewGroup.getChildAt(i)
            if(!onInterceptAdapt.invoke(child)){
                if (child is ViewGroup) {
                    adaptViewsRecursive(child,onInterceptAdapt)
                } else {
                    adaptView(child)
                }
            }

        }
    }


    /**
     * Zero returns 0 without consulting PxScaleCore, so unset sizes, margins and bounds stay zero.
     */
    override fun scaleWidth(size: Int): Int {
        return if (size == 0) 0 else PxScaleCore.getScaleWidth(size)
    }

    override fun scaleHeight(size: Int): Int {
        return if (size == 0) 0 else PxScaleCore.getScaleHeight(size)
    }

    /**
     * 放缩 view
     */
    override fun adaptView(view: View) {


        // The flag is set before any scaling, so each view goes through this method at most once,
        // however often the tree is walked.
        if (isAdapted(view)) {
            return  // 已放缩的 view 直接返回
        }
        setAdapted(view,true)

        val layoutParams = view.layoutParams
        when (layoutParams) {
            is RelativeLayout.LayoutParams -> {//相对布局
                adaptForParentRelativeLayout(view)
            }
            is LinearLayout.LayoutParams -> {//线性布局
                adaptForParentLinerLayout(view)
            }
            is FrameLayout.LayoutParams -> {//帧布局
                adaptForParentFrameLayout(view)
            }
            is RecyclerView.LayoutParams -> {//列表桌面
                adaptForParentRecyclerView(view)
            }
            is ConstraintLayout.LayoutParams -> {//约束布局
                adaptForParentConstraintLayout(view)
            }
            else -> {
                val param = view.layoutParams
                // Params can be null for a view without a parent; then only the text size step
                // below runs.
                if (param != null) adaptCommonParams(view,param)
            }
        }

        // The text size is truncated to whole pixels before scaling, e.g. 14.7px is scaled as 14.
        if(view is TextView) adaptTextSize(view)

    }


    /**
     * 线性布局放缩
     */
    private fun adaptForParentLinerLayout(view: View) {
        val params = view.layoutParams
        adaptCommonParams(view,params)
        if (params is LinearLayout.LayoutParams) {

        }
    }

    /**
     * 相对布局放缩
     */
    private fun adaptForParentRelativeLayout(view: View) {
        val params = view.layoutParams
        adaptCommonParams(view,params)
        if (params is RelativeLayout.LayoutParams) {

        }
    }

    /**
     * 帧布局放缩
     */
    private fun adaptForParentFrameLayout(view: View) {
        val params = view.layoutParams
        adaptCommonParams(view,params)
        if (params is FrameLayout.LayoutParams) {

        }
    }

    /**
     * 列表桌面
     */
    private fun adaptForParentRecyclerView(view: View) {
        val params = view.layoutParams
        adaptCommonParams(view,params)
        if (params is RecyclerView.LayoutParams) {

        }
    }

    /**
     * 约束布局
     */
    private fun adaptForParentConstraintLayout(view: View) {
        val params = view.layoutParams
        adaptCommonParams(view,params)

        // Every value here uses the width scale, height bounds included. A default of 0 stays 0
        // through the zero check in scaleWidth.
        if (params is ConstraintLayout.LayoutParams) {
            params.apply {
                circleRadius = scaleWidth(circleRadius)
                goneLeftMargin = scaleWidth(goneLeftMargin)
                goneTopMargin = scaleWidth(goneTopMargin)
                goneRightMargin = scaleWidth(goneRightMargin)
                goneBottomMargin = scaleWidth(goneBottomMargin)
                matchConstraintMinWidth = scaleWidth(matchConstraintMinWidth)
                matchConstraintMinHeight = scaleWidth(matchConstraintMinHeight)
                matchConstraintMaxWidth = scaleWidth(matchConstraintMaxWidth)
                matchConstraintMaxHeight = scaleWidth(matchConstraintMaxHeight)
            }
        }
    }

    /**
     * 放缩View
     */
    fun adapt(view: View, width: Int, height: Int, leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
        // Sets explicit design values rather than rescaling current ones, and only when the params
        // carry margins. -1 and -2 pass through unchanged. The adapted tag is neither checked nor
        // set.
        val params = view.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {

            params.apply {
                this.width = if (width == -2 || width == -1) width else scaleWidth(width)
                this.height = if (height == -2 || height == -1) height else scaleWidth(height)

                this.leftMargin = scaleWidth(leftMargin)
                this.rightMargin = scaleWidth(rightMargin)
                this.topMargin = scaleWidth(topMargin)
                this.bottomMargin = scaleWidth(bottomMargin)

            }

        }
    }

    /**
     * 放缩公共属性
     */
    private fun adaptCommonParams(view: View,params: ViewGroup.LayoutParams) {

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT and must not be scaled. For example, a width
        // of 200 becomes scaleWidth(200), while -1 stays -1. Heights also use the width scale.
        if (params.width != -2 && params.width != -1) params.width = scaleWidth(params.width)

        if (params.height != -2 && params.height != -1) params.height = scaleWidth(params.height)

        if (params is ViewGroup.MarginLayoutParams) {
            val leftMargin = params.leftMargin
            val topMargin = params.topMargin
            val rightMargin = params.rightMargin
            val bottomMargin = params.bottomMargin

            // Relative margins are scaled only when the params use them. Physical margins are
            // always scaled from the values captured above.
            if (params.isMarginRelative) {
                params.marginStart = scaleWidth(params.marginStart)
                params.marginEnd = scaleWidth(params.marginEnd)
            }

            params.leftMargin = scaleWidth(leftMargin)
            params.rightMargin = scaleWidth(rightMargin)
            params.topMargin = scaleWidth(topMargin)
            params.bottomMargin = scaleWidth(bottomMargin)
        }

        // Every side of the padding uses the width scale, top and bottom included.
        view.setPadding(
            scaleWidth(view.paddingLeft),
            scaleWidth(view.paddingTop),
            scaleWidth(view.paddingRight),
            scaleWidth(view.paddingBottom)
        )

        view.minimumWidth = scaleWidth(view.minimumWidth)
        view.minimumHeight = scaleWidth(view.minimumHeight)

    }

    /**
     * The flag is kept in the view's keyed tag. isAdapted compares it with true, so a missing tag
     * counts as not adapted.
     */
    fun setAdapted(view: View, isAdapted: Boolean)  = view.setTag(R.id.adapted, isAdapted)

    fun isAdapted(view: View) = view.getTag(R.id.adapted) == true

    /**
     * textSize is in pixels and is written back in pixels, so no density conversion is added on
     * top of the scaling.
     */
    private fun adaptTextSize(view: TextView) = view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        scaleWidth(view.textSize.toInt()).toFloat())
}
