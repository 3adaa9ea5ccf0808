/*
 * Options for showIfNeededWebViewDialog: text content plus two callbacks, each receiving the
 * Dialog.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog

class IfNeededWebViewDialogInfo(activity: Activity): OkayDialogInfo(activity) {
    var content: CharSequence = ""
    //点击按钮
    @get:JvmName("onClick") @set:JvmName("onClick") var onClick: ((Dialog)->Unit)? = null
    //点击关闭按钮
    @get:JvmName("onCloseClick") @set:JvmName("onCloseClick") var onCloseClick: ((Dialog)->Unit)? = null

    fun getOnClick():((Dialog)->Unit)?{
        return onClick
    }

    fun setOnClick(onClick: ((Dialog)->Unit)?) {
        this.onClick = onClick
    }

    fun getOnCloseClick():((Dialog)->Unit)?{
        return onCloseClick
    }

    fun setOnCloseClick(onCloseClick: ((Dialog)->Unit)?) {
        this.onCloseClick = onCloseClick
    }
}
