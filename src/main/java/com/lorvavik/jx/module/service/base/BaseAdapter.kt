/*
 * Adapts a mutable list to RecyclerView rows: each view holder inflates one data-binding layout,
 * and each bind passes the item, its position and its binding to the subclass's bindData. The list
 * mutators change data and then send the matching notify call, so edits made directly to data need
 * their own notify.
 */
package com.lorvavik.jx.module.service.base

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * 普通 adapter
 */
abstract class BaseAdapter<T, BD : ViewDataBinding>(var data: MutableList<T> = mutableListOf<T>()) :
    RecyclerView.Adapter<BaseViewHolder<BD>>() {


    protected abstract fun getItemLayoutId(): Int

    protected abstract fun bindData(holder:BaseViewHolder<BD>,position: Int,itemData: T, itemDataBinding: BD)

    @SuppressLint("DataBindingUtil", "NotifyDataSetChanged")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BD> {

        val itemDataBinding: BD = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            getItemLayoutId(),
            parent,
            false
        )
        val viewHolder = BaseViewHolder(itemDataBinding.root, itemDataBinding)
        return viewHolder
    }


    override fun onBindViewHolder(holder: BaseViewHolder<BD>, position: Int) {
        // executePendingBindings applies the binding changes at once, so the row shows the new
        // item before it is measured rather than a frame later.
        bindData(holder,position,data[position], holder.itemDataBinding)
        holder.itemDataBinding.executePendingBindings()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun clearData() {
        data = mutableListOf<T>()
        notifyDataSetChanged()
    }

    /**
     * The list passed in is kept as it is, not copied, so later outside edits to it change the
     * adapter without a notify.
     */
    fun setDataList(datas: MutableList<T>) {
        data = datas
        notifyDataSetChanged()
    }
    fun setData(index:Int,data: T) {
        //数据异常时不进行操作
        if (index >= this.data.size) {
            return
        }
        this.data[index] = data
        notifyItemChanged(index)

    }
    fun addDatas(datas: MutableList<T>) {
        data.addAll(datas)
        // The start index is the old size: appending 3 items to a list of 5 reports a range
        // starting at 5 with length 3.
        notifyItemRangeInserted(data.size - datas.size,datas.size)
    }
    fun addDatas(insertIndex:Int,datas: MutableList<T>) {
        data.addAll(insertIndex,datas)
        notifyItemRangeInserted(insertIndex,datas.size)
    }

    fun addData(before: T) {
        data.add(before)
        notifyItemRangeInserted(data.size - 1, 1)
    }

    fun remove(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
        // Every row after the removed one moves up a position, so that range is refreshed to
        // rebind anything that depends on position.
        notifyItemRangeChanged(position, data.size - position)
    }

}
