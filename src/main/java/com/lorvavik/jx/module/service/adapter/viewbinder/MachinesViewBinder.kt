/*
 * Shows a Machines row as pages of the ViewPager vpMachines and turns two events into abstract
 * hooks. The adapter's aiConsultClick becomes onAiConsultClick, and the pager's page selection
 * becomes onPageSelected. One MachinePagerAdapter is built lazily per binder and reused. Each bind
 * replaces its data with a copy of the machines, then attaches it, then swaps the page listener.
 */
package com.lorvavik.jx.module.service.adapter.viewbinder

import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.module.service.adapter.MachinePagerAdapter
import com.lorvavik.jx.module.service.base.BaseViewBinder
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.Machines
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ViewBinderMachinesBinding

abstract class MachinesViewBinder : BaseViewBinder<Machines, ViewBinderMachinesBinding>() {
    override var itemLayoutId: Int = R.layout.view_binder_machines

    /**
     * Despite its name this holds the pager adapter. It is created once per binder on the first
     * bind, so all rows bound by this binder share it.
     */
    private val machineTitleAdapter by lazy {
        object : MachinePagerAdapter() {
            override fun aiConsultClick() {
                this@MachinesViewBinder.onAiConsultClick()
            }
        }
    }

    override fun bindData(
        holder: BaseViewHolder<ViewBinderMachinesBinding>,
        itemData: Machines,
        itemDataBinding: ViewBinderMachinesBinding
    ) {
        // The data is set before the adapter is attached, so the pager reads the new list.
        machineTitleAdapter.data = itemData.machines.toMutableList()
        itemDataBinding.vpMachines.adapter = machineTitleAdapter
        // One listener per pager: the one of an earlier bind goes first. Only page selection is
        // forwarded, while scroll callbacks are left empty.
        itemDataBinding.vpMachines.clearOnPageChangeListeners()
        itemDataBinding.vpMachines.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The qualifier is required: inside the listener object, a bare
                // onPageSelected(position) would call the listener's own method and recurse
                // without end.
                this@MachinesViewBinder.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    abstract fun onAiConsultClick()

    /**
     * Receives the ViewPager's selected page index.
     */
    abstract fun onPageSelected(position: Int)


}
