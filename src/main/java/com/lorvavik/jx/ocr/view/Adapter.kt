/*
 * Shows a grid of square tiles, one per JkDetailItem in list, each with a Glide-loaded thumbnail
 * and a small status badge in the top-end corner. The caller fills list, sets itemRectLength
 * before views are created, and sets onItemClick to receive the tapped item.
 */
package com.lorvavik.jx.ocr.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.bean.JkDetailItem
import com.lorvavik.jx.ocr.widget.dp2px
import com.lorvavik.phone.bridge.internal.setOnClickListener2

internal class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    val list = ArrayList<JkDetailItem>()
    var onItemClick: ((JkDetailItem) -> Unit)? = null
    /**
     * Read only in onCreateViewHolder, so a later change affects only holders created afterwards.
     */
    var itemRectLength: Int = 0 //item的正方形

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent.context, itemRectLength)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is Holder) {
            holder.update(list[position])
        }
        // The listener is reinstalled on every bind, so a recycled view reports the item at the
        // position it was last bound to. With no onItemClick set, a tap does nothing.
        holder.itemView.setOnClickListener2 {
            onItemClick?.invoke(list[position])
        }
    }

    /**
     * Builds its view in code: a square FrameLayout holding two ImageViews whose child order
     * update relies on.
     */
    class Holder(context: Context, itemRectLength: Int) :
        RecyclerView.ViewHolder(FrameLayout(context).apply {
            layoutParams =
                ViewGroup.LayoutParams(itemRectLength, itemRectLength)
        }) {
        init {
            (itemView as FrameLayout).run {
                // Child 0 is the thumbnail, which fills the tile and is cropped to keep its aspect
                // ratio.
                addView(ImageView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(-1, -1)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                })
                // Child 1 is a 20dp badge inset 4dp from the top and end edges. It is added
                // second, so it draws above the thumbnail.
                addView(ImageView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        context.dp2px(20),
                        context.dp2px(20)
                    ).apply {
                        gravity = GravityCompat.END or Gravity.TOP
                        topMargin = context.dp2px(4)
                        rightMargin = context.dp2px(4)
                    }
                    scaleType = ImageView.ScaleType.FIT_XY
                })
            }
        }

        fun update(data: JkDetailItem) {
            itemView.run { this as FrameLayout }.run {
                val image = getChildAt(0) as ImageView
                val icon = getChildAt(1) as ImageView
                // The default image is shown both while loading and when loading fails.
                Glide.with(itemView)
                    .load(data.photoThumbnail)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(image)
                // Status 0 or any unknown value clears the badge, so a recycled tile does not keep
                // the previous item's badge.
                when (data.status) {
                    0 -> icon.setImageBitmap(null)
                    1 -> icon.setImageResource(R.drawable.ocr_ic_jk_result_success_small)
                    2 -> icon.setImageResource(R.drawable.ocr_ic_jk_result_failed_small)
                    else -> icon.setImageBitmap(null)
                }
            }
        }
    }
}
