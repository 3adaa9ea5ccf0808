/*
 * Shows a MemberZone row as two plain texts, its title and its content. It has no click handling
 * and no abstract hooks, so it is concrete and usable as is.
 */
package com.lorvavik.jx.module.service.adapter.viewbinder

import com.lorvavik.jx.module.service.base.BaseViewBinder
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.MemberZone
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ViewholderAiServiceMemberZoneBinding

class MemberZoneViewBinder: BaseViewBinder<MemberZone,ViewholderAiServiceMemberZoneBinding>() {
    override var itemLayoutId: Int = R.layout.viewholder_ai_service_member_zone

    override fun bindData(
        holder: BaseViewHolder<ViewholderAiServiceMemberZoneBinding>,
        itemData: MemberZone,
        itemDataBinding: ViewholderAiServiceMemberZoneBinding
    ) {
        // Both fields are overwritten on every bind, so a recycled view keeps no text from an
        // earlier item.
        itemDataBinding.tvContent.text = itemData.content
        itemDataBinding.tvTitle.text = itemData.title
    }

}
