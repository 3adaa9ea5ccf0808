/*
 * Binds Machine items into pager pages that show an image and a title. Taps on the AI consult view
 * go to the subclass's aiConsultClick, throttled by a timestamp kept in a key-value store.
 */
package com.lorvavik.jx.module.service.adapter

import android.view.View
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.module.service.base.BasePagerAdapter
import com.lorvavik.jx.module.service.model.bean.Machine
import com.lorvavik.jx.module.service.utlis.loadImageRes
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ItemMachinePageBinding

abstract class MachinePagerAdapter : BasePagerAdapter<Machine, ItemMachinePageBinding>() {

    /**
     * Mutable so that setItemLayoutId can swap the page layout; defaults to item_machine_page.
     */
    private var itemLayoutId = R.layout.item_machine_page

    override fun getItemLayoutId(): Int {
        return itemLayoutId
    }

    override fun setItemLayoutId(itemLayoutId: Int) {
        this.itemLayoutId = itemLayoutId
    }

    override fun bindData(position: Int, itemData: Machine, itemDataBinding: ItemMachinePageBinding) {

        itemDataBinding.ivMachine.loadImageRes(itemData.image)
        itemDataBinding.tvTitle.text = itemData.title

        itemDataBinding.tvAiConsult.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The key is a constant, so every page shares one timestamp, and a tap on any page
                // blocks taps on all pages.
                val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                // A missing or non-Long value counts as 0, so the first tap goes through.
                val lastClickTime = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                val currentTimeMillis = System.currentTimeMillis()
                // ignore repeated clicks within 500 ms
                if (currentTimeMillis - lastClickTime > 500){
                    // The timestamp is saved only after an accepted tap. With the last tap at
                    // 10000 ms, a tap at 10400 is dropped without resetting it, and one at 10600
                    // goes through.
                    aiConsultClick()
                    "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, currentTimeMillis)
                }

            }

        })
    }

    abstract fun aiConsultClick()
}
