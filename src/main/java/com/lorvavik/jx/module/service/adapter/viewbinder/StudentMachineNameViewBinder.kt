/*
 * Shows a StuMachineName row as two texts: its name, and its sn behind a fixed label. It is a
 * concrete binder with no callbacks.
 */
package com.lorvavik.jx.module.service.adapter.viewbinder

import com.lorvavik.jx.module.service.base.BaseViewBinder
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.StuMachineName
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ViewBinderStudentMachineNameBinding

class StudentMachineNameViewBinder: BaseViewBinder<StuMachineName, ViewBinderStudentMachineNameBinding>() {

    override var itemLayoutId: Int = R.layout.view_binder_student_machine_name

    override fun bindData(
        holder: BaseViewHolder<ViewBinderStudentMachineNameBinding>,
        itemData: StuMachineName,
        itemDataBinding: ViewBinderStudentMachineNameBinding
    ) {
        itemDataBinding.apply {
            tvName.text = itemData.name
            // The label prefix is hard-coded here rather than read from resources, so it reads the
            // same in every locale.
            tvSnCode.text = "SN码: ${itemData.sn}"
        }
    }

}
