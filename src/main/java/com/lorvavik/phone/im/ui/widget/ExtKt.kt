/*
 * Builds an AlertDialog from a DialogInfo, shows it, then sets the window's size, dimming,
 * background, gravity and content view, and returns the dialog.
 */
@file:JvmName("ExtKt")

package com.lorvavik.phone.im.ui.widget

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.lorvavik.phone.im.ui.R

fun Activity.showCommonDialog(info: DialogInfo): Dialog {
    // The dim flag selects between two dialog themes. When dim is set, it also sets a 0.4 dim
    // amount below.
    val builder = AlertDialog.Builder(
            this,
            if (info.dim) R.style.DialogDimEnable else R.style.DialogDimDisable
    ).setCancelable(info.cancelAble)
    val dialog = builder.create()
    dialog.setCancelable(info.cancelAble)
    dialog.setCanceledOnTouchOutside(info.cancelTouchOutside)
    dialog.show()

    dialog.window?.attributes?.width = info.width
    dialog.window?.attributes?.height = info.height
    //将属性设置给窗体
    dialog.window?.attributes = dialog.window?.attributes
    if (info.dim)
        dialog.window?.attributes?.dimAmount = 0.4f

    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.window?.setGravity(info.gravity)
    // Set after show(), it replaces the dialog's own layout with the caller's view.
    dialog.setContentView(info.contentView)
    return dialog
}
