/*
 * Binds a Machines row's machines list into the nested rvTitles list and passes title clicks to
 * the subclass through onMachineTitleClick. One MachineTitleAdapter is built lazily per binder
 * instance and shared by every row this binder binds. Each bind refills it and then attaches it
 * again.
 */
package com.lorvavik.jx.module.service.adapter.viewbinder

import com.lorvavik.jx.module.service.adapter.MachineTitleAdapter
import com.lorvavik.jx.module.service.base.BaseViewBinder
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.Machines
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ViewBinderMachinesTitleBinding

/**
 * 机器列表
 */
abstract class MachineTitleViewBinder: BaseViewBinder<Machines, ViewBinderMachinesTitleBinding>() {
    override var itemLayoutId: Int = R.layout.view_binder_machines_title

    /**
     * Built on the first bindData call, then reused by each later bind of this binder instead of
     * one per row.
     */
    private val titleAdapter by lazy {
        object : MachineTitleAdapter() {
            override fun onClickListener(position: Int) {
                onMachineTitleClick(position)
            }
        }
    }

    override fun bindData(
        holder: BaseViewHolder<ViewBinderMachinesTitleBinding>,
        itemData: Machines,
        itemDataBinding: ViewBinderMachinesTitleBinding
    ) {
        // The data goes in before the adapter is attached, as a copy of the item's machines.
        titleAdapter.setDataList(itemData.machines.toMutableList())
        itemDataBinding.rvTitles.adapter = titleAdapter
    }

    abstract fun onMachineTitleClick(position: Int)
}
