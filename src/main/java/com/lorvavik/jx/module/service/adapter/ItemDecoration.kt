package com.lorvavik.jx.module.service.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 九宫格横向和纵向间隔
 *@columnSpace 列间隔
 *@spanCount 一行几个item
 *@bottomRowSpace 行间隔 默认为0
 */
class ItemDecoration(
    private val columnSpace: Int,
    private val spanCount: Int,
    private val bottomRowSpace: Int = 0
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Inner edges get columnSpace on both sides; the checks below clear the outer edge.
        outRect.left =columnSpace
        outRect.right = columnSpace
        outRect.bottom = bottomRowSpace
        // Only the first and last columns get special handling, so with spanCount above 2 the middle columns
        // keep both spaces.
        when (parent.getChildLayoutPosition(view) % spanCount) {
            0 -> {
                //第一列
                outRect.left = 0
            }

            spanCount - 1 -> {
                //最后一列

                outRect.right = 0
            }
        }
    }
}
