/*
 * Base MultiType item binder that inflates itemLayoutId with data binding for each new view
 * holder. Each bind goes to the subclass's bindData, and the pending bindings are applied right
 * after.
 */
package com.lorvavik.jx.module.service.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.drakeet.multitype.ItemViewBinder

/**
 * 多布局
 */
abstract class BaseViewBinder<T, BD : ViewDataBinding> : ItemViewBinder<T, BaseViewHolder<BD>>() {

    protected abstract fun bindData(holder: BaseViewHolder<BD>,itemData: T, itemDataBinding: BD)


    protected abstract var itemLayoutId: Int

    override fun onBindViewHolder(holder: BaseViewHolder<BD>, item: T) {
        bindData(holder,item, holder.itemDataBinding)
        holder.itemDataBinding.executePendingBindings()

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BaseViewHolder<BD> {
        // itemLayoutId is read here each time a holder is created, so changing it affects only
        // holders created afterwards.
        val itemDataBinding: BD = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            itemLayoutId,
            parent,
            false
        )
        val viewHolder = BaseViewHolder(itemDataBinding.root, itemDataBinding)
        return viewHolder
    }
}
