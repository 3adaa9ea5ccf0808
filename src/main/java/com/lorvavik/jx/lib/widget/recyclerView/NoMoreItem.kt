/*
 * Renders the end-of-list footer: onCreateView inflates its layout, applies a non-negative height
 * and shows both divider lines when showLine is set, while onBind only swaps in the bean's text,
 * using empty text for null.
 */
package com.lorvavik.jx.lib.widget.recyclerView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.lib.baseutil.ext.visibilityShow
import com.lorvavik.jx.lib.widget.R

class NoMoreItem(
    val height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    val showLine: Boolean = false,
) : OKRecyclerViewItem<CommonNoMoreFooterItemBean>() {

    override fun onCreateView(parent: ViewGroup): View {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_footer_nomore, parent, false)
        if (height >= 0) {
            itemView.layoutParams.height = height
        }
        // The lines are set up once at creation rather than in onBind, so showLine applies the
        // same way to every holder this item creates.
        if (showLine) {
            itemView.findViewById<View>(R.id.line1).visibilityShow()
            itemView.findViewById<View>(R.id.line2).visibilityShow()
        }

        return itemView
    }

    override fun onBind(
        holder: RecyclerView.ViewHolder,
        data: CommonNoMoreFooterItemBean,
    ) {
        holder.itemView.findViewById<TextView>(R.id.text).text = data.text ?: ""
    }
}
