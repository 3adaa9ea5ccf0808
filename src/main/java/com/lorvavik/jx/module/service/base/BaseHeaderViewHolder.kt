/*
 * Holds a row view together with two bindings, one for the item and one for a header.
 */
package com.lorvavik.jx.module.service.base

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BaseHeaderViewHolder<T :ViewDataBinding,H:ViewDataBinding>(itemView: View, var itemDataBinding: T, var headerDataBinding: H) : RecyclerView.ViewHolder(itemView)
