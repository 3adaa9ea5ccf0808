/*
 * Contract for one row type: onCreateView builds the row view, and onBind fills it with data.
 */
package com.lorvavik.jx.lib.widget.recyclerView

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class OKRecyclerViewItem<T> {
    abstract fun onCreateView(parent: ViewGroup): View
    abstract fun onBind(holder: RecyclerView.ViewHolder, data: T)
}
