/*
 * Binds each Part to a list row that shows its icon and name, and hands taps back to a subclass.
 * BaseAdapter supplies the row layout through getItemLayoutId and calls bindData for each row.
 * Subclasses implement the two abstract callbacks to decide what a row tap and a message-icon tap
 * do.
 */
package com.lorvavik.jx.module.service.adapter

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.onClick
import com.lorvavik.jx.module.service.base.BaseAdapter
import com.lorvavik.jx.module.service.base.BaseViewHolder
import com.lorvavik.jx.module.service.model.bean.Part
import com.lorvavik.jx.module.service.utlis.loadImage
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.databinding.ViewHolderPartItemBinding
import com.lorvavik.phone.bridge.internal.value

/**
 *Description:
 * 备件列表，可查看备件及发送消息
 */
abstract class PartsAdapter(parts: MutableList<Part> = mutableListOf()) :
    BaseAdapter<Part, ViewHolderPartItemBinding>(parts) {
    override fun getItemLayoutId(): Int {
        return R.layout.view_holder_part_item
    }

    override fun bindData(
        holder: BaseViewHolder<ViewHolderPartItemBinding>,
        position: Int,
        itemData: Part,
        itemDataBinding: ViewHolderPartItemBinding
    ) {
        // The same pixel value is passed as both numeric arguments to loadImage.
        val width = U.dp2px(8f)
        // The icon's top-left and top-right corners are rounded by 8 dp, converted to pixels for
        // the current screen density.
        itemDataBinding.ivIcon.loadImage(itemData.icon, width, width)
        itemDataBinding.tvName.text = itemData.name

        // Throttled clicks (500 ms)
        itemDataBinding.root.onClick {
            // A tap on the whole row passes only the part's path. The id and name reach the
            // subclass only through the message icon.
            onPartClick(itemData.path)
        }
        itemDataBinding.ivMessageIcon.onClick {
            // Both fields go through value() before the call, so onMessageClick receives Strings.
            onMessageClick(itemData.id.value(), itemData.name.value())
        }
    }

    /**
     * Called with the path of the tapped row's part.
     */
    abstract fun onPartClick(path: String)
    /**
     * Called with the id and name of the part whose message icon was tapped.
     */
    abstract fun onMessageClick(id: String, name: String)
}
