/*
 * Renders a loading footer row the same way as the error footer: the layout is inflated per holder
 * with an optional fixed height, and each bind sets the bean's text, empty when null.
 */
package com.lorvavik.jx.lib.widget.recyclerView

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.lib.widget.R

class LoadingItem(val height: Int = ViewGroup.LayoutParams.MATCH_PARENT) :
    OKRecyclerViewItem<CommonLoadingFooterItemBean>() {
    override fun onCreateView(parent: ViewGroup): View {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_footer_loading, parent, false)
        // Zero or positive heights replace the inflated layout's height; negative values keep it.
        if (height >= 0) {
            itemView.layoutParams.height = height
        }
        return itemView
    }

    override fun onBind(
        holder: RecyclerView.ViewHolder,
        data: CommonLoadingFooterItemBean,
    ) {
        holder.itemView.findViewById<TextView>(R.id.text).text = data.text ?: ""
    }


}
