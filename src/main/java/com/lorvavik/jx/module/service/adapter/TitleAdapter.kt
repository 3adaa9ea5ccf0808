/*
 * Shows two item types in one list, Machines and StuMachineName, each drawn by its own view
 * binder. Only taps on Machines titles reach the subclass, through onTitleClickListener with the
 * tapped position.
 */
package com.lorvavik.jx.module.service.adapter

import com.drakeet.multitype.MultiTypeAdapter
import com.lorvavik.jx.module.service.adapter.viewbinder.MachineTitleViewBinder
import com.lorvavik.jx.module.service.adapter.viewbinder.StudentMachineNameViewBinder
import com.lorvavik.jx.module.service.model.bean.Machines
import com.lorvavik.jx.module.service.model.bean.StuMachineName

abstract class TitleAdapter : MultiTypeAdapter() {
    /**
     * Anonymous binder that forwards each title click to this adapter's abstract callback.
     */
    private val mMachineTitleViewBinder by lazy {
        object : MachineTitleViewBinder() {
            override fun onMachineTitleClick(position: Int) = onTitleClickListener(position)
        }
    }
    private val mStudentMachineInfoViewBinder by lazy {
        StudentMachineNameViewBinder()
    }
    /**
     * Reading the lazy properties here builds both binders when the adapter is constructed.
     */
    init {
        register(Machines::class, mMachineTitleViewBinder)
        register(StuMachineName::class, mStudentMachineInfoViewBinder)
    }

    abstract fun onTitleClickListener(position: Int)
}
