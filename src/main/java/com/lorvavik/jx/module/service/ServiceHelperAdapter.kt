/*
 * Shows help-service entries as square grid cells, each with an icon loaded by Glide and a name.
 * Clicks are reported through onJumpDetail with the entry's url and name. The hosting screen sets
 * itemWidth and onJumpDetail and pushes whole lists through setData.
 */
package com.lorvavik.jx.module.service

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.module.service.model.bean.origin.HelpServices
import com.lorvavik.jx.module.student.R

class ServiceHelperAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Width and height are both set to itemWidth, so each cell is square. Reassigning layoutParams
     * makes the view apply the changed size.
     */
    private class ViewHolder(itemView: ViewGroup, itemWidth: Int) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemWidth
            itemView.layoutParams = itemView.layoutParams
        }
    }

    private val data = mutableListOf<HelpServices.HelpService>()
    /**
     * Read only when a holder is created, so a later change affects only holders created
     * afterwards. It is 0 until assigned.
     */
    var itemWidth = 0
    /**
     * Must be assigned before the first item click, or access throws (the screens set it in
     * onCreate).
     */
    lateinit var onJumpDetail: (url: String?, title: String?) -> Unit

    /**
     * Replaces all contents with the given list's elements and redraws every item. An empty list
     * clears the grid.
     */
    fun setData(list: List<HelpServices.HelpService>) {
        data.clear()
        data.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.service_item_helper, parent, false) as ViewGroup,
            itemWidth
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder as ViewHolder

        // The listener is reattached on every bind, so a recycled holder reports the item now
        // bound at this position.
        holder.itemView.setOnClickListener2(500) {
            onJumpDetail(item.url, item.name)
        }

        // dontTransform stops Glide from applying a crop or fit transformation to the icon.
        Glide.with(holder.itemView).load(item.icon).dontTransform().into(holder.itemView.findViewById<ImageView>(R.id.iv_icon))
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.name
    }


}
