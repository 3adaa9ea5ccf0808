/*
 * Binds Machine titles into a list and reports title taps to the subclass through onClickListener.
 * Taps use the same timestamp throttle as the machine pager, under the same key string.
 */
package com.lorvavik.jx.module.service.adapter

import android.view.View
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.module.service.base.BaseAdapter
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.Machine
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ViewHolderMachineTitleBinding

abstract class MachineTitleAdapter : BaseAdapter<Machine, ViewHolderMachineTitleBinding>() {

    /**
     * Fixed; this adapter has no setter override.
     */
    private val itemLayoutId = R.layout.view_holder_machine_title

    override fun getItemLayoutId(): Int {
        return itemLayoutId
    }

    override fun bindData(holder: BaseViewHolder<ViewHolderMachineTitleBinding>, position: Int, itemData: Machine,itemDataBinding: ViewHolderMachineTitleBinding) {
        itemDataBinding.tvTitle.text = itemData.title
        itemDataBinding.tvTitle.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // One constant key serves all rows, so a tap on one title blocks taps on every
                // title for 500 ms.
                val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                val lastClickTime = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                val currentTimeMillis = System.currentTimeMillis()
                // ignore repeated clicks within 500 ms
                if (currentTimeMillis - lastClickTime > 500){
                        // Passes the position captured when the row was bound, so it is only as
                        // current as the last bind.
                        onClickListener(position)
                    "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, currentTimeMillis)
                }

            }

        })
    }

    abstract fun onClickListener(position: Int)
}
