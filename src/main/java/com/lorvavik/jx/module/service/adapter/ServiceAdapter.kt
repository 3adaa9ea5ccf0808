/*
 * Shows each Service as a tile with a title, an icon, a background and a bottom shadow, and passes
 * tile taps to the subclass's onClick. For each item, bindData picks a bundled or a remote icon
 * depending on whether the item has a path. The background and shadow always come from local
 * resources.
 */
package com.lorvavik.jx.module.service.adapter

import com.lorvavik.jx.module.service.base.BaseAdapter
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.Service
import com.lorvavik.jx.module.service.utlis.loadImage
import com.lorvavik.jx.module.service.utlis.loadImageRes
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ItemServiceBinding

abstract class ServiceAdapter(list: MutableList<Service>) :
    BaseAdapter<Service, ItemServiceBinding>(list) {

    override fun getItemLayoutId(): Int {
        return R.layout.item_service
    }


    override fun bindData(
        holder: BaseViewHolder<ItemServiceBinding>,
        position: Int,
        itemData: Service,
        itemDataBinding: ItemServiceBinding
    ) {
        // Uses a plain listener and passes both the position given at bind time and the item
        // itself.
        itemDataBinding.root.setOnClickListener {
            onClick(position, itemData)
        }
        itemDataBinding.tvTitle.text = itemData.title
        // No path: show the bundled local icon instead of the remote one
        if(itemData.path.isNullOrEmpty()) {
            itemDataBinding.ivIcon.loadImageRes(itemData.localIcon)
        }else{
            itemDataBinding.ivIcon.loadImage(itemData.icon)
        }
        // The background and shadow ignore the path and always load from the item's resource
        // fields.
        itemDataBinding.ivBg.loadImageRes(itemData.bgResource)
        itemDataBinding.ivBottomShadow.loadImageRes(itemData.shadow)
    }

    /**
     * Receives the bound position and the Service of the tapped tile.
     */
    abstract fun onClick(position: Int, service: Service)
}
