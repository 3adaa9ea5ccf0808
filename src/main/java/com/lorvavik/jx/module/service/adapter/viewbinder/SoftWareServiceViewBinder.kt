/*
 * Binds a SoftWare row: it sets the title and gives the nested rvServices list one ItemDecoration
 * and a fresh ServiceAdapter over a copy of the item's list. Each click passes the position, the
 * list size, the clicked Service and the item's deviceSign to onServiceItemClick.
 */
package com.lorvavik.jx.module.service.adapter.viewbinder

import com.lorvavik.jx.module.service.adapter.ItemDecoration
import com.lorvavik.jx.module.service.adapter.ServiceAdapter
import com.lorvavik.jx.module.service.base.BaseViewBinder
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.Service
import com.lorvavik.jx.module.service.model.bean.SoftWare
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ViewholderAiServiceSoftWareServiceBinding

abstract class SoftWareServiceViewBinder :
    BaseViewBinder<SoftWare, ViewholderAiServiceSoftWareServiceBinding>() {
    override var itemLayoutId: Int = R.layout.viewholder_ai_service_soft_ware_service

    override fun bindData(
        holder: BaseViewHolder<ViewholderAiServiceSoftWareServiceBinding>,
        itemData: SoftWare,
        itemDataBinding: ViewholderAiServiceSoftWareServiceBinding
    ) {
        itemDataBinding.tvTitle.text = itemData.title
        // Row views are reused, and addItemDecoration adds one more decoration on each call. The
        // count check keeps it to one, but if any other decoration is already present, this one is
        // never added.
        if (itemDataBinding.rvServices.itemDecorationCount <= 0) {
            itemDataBinding.rvServices.addItemDecoration(
                ItemDecoration(15, 2)
            )
        }

        itemDataBinding.rvServices.adapter = object : ServiceAdapter(itemData.list.toMutableList()) {
            override fun onClick(position: Int, service: Service) {
                // itemData is captured from this bind, so the size and deviceSign are those of the
                // item the row showed at bind time. The size is taken from the original list,
                // which equals the adapter's copy when bound.
                onServiceItemClick(position, itemData.list.size, service, itemData.deviceSign)
            }
        }
    }

    abstract fun onServiceItemClick(
        position: Int,
        size: Int,
        service: Service,
        deviceSign: String
    )

}
