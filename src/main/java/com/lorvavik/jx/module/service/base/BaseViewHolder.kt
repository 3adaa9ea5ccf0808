/*
 * Row holder that keeps the item's data binding alongside its root view for rebinding.
 */
package com.lorvavik.jx.module.service.base

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder<T : ViewDataBinding>(itemView: View, var itemDataBinding: T) :
    RecyclerView.ViewHolder(itemView)
