/*
 * Fills a Business row's title and gives its nested rvServices list a new ServiceAdapter on each
 * bindData call. The adapter gets a copy of the item's list. A click in that nested list reaches
 * the subclass only as a position, through onServiceItemClick, and the clicked Service is dropped.
 */
package com.lorvavik.jx.module.service.adapter.viewbinder

import com.lorvavik.jx.module.service.adapter.ServiceAdapter
import com.lorvavik.jx.module.service.base.BaseViewBinder
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.Business
import com.lorvavik.jx.module.service.model.bean.Service
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ViewholderAiServiceSoftWareServiceBinding

abstract class BusinessServiceViewBinder :
    BaseViewBinder<Business, ViewholderAiServiceSoftWareServiceBinding>() {
    override var itemLayoutId: Int = R.layout.viewholder_ai_service_soft_ware_service

    override fun bindData(
        holder: BaseViewHolder<ViewholderAiServiceSoftWareServiceBinding>,
        itemData: Business,
        itemDataBinding: ViewholderAiServiceSoftWareServiceBinding
    ) {
        itemDataBinding.tvTitle.text = itemData.title
        // A fresh adapter is made on every bind, so nothing from a row bound earlier stays in it.
        // toMutableList makes a new list, so the adapter never holds the Business's own list.
        itemDataBinding.rvServices.adapter = object : ServiceAdapter(itemData.list.toMutableList()) {
            override fun onClick(position: Int, service: Service) {
                onServiceItemClick(position)
            }
        }
    }

    /**
     * Only the position is passed, so an implementation cannot tell from this call which Business
     * row was clicked.
     */
    abstract fun onServiceItemClick(position: Int)
}
