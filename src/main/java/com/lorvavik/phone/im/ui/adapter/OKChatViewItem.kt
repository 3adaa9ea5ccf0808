/*
 * Contract for one chat-list item kind: create its view, then bind data of type T with optional
 * payloads.
 */
package com.lorvavik.phone.im.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class OKChatViewItem<T> {
    abstract fun onCreateView(parent: ViewGroup): View
    abstract fun onBind(holder: RecyclerView.ViewHolder, data: T, position: Int, payload: List<Any>?)
}
