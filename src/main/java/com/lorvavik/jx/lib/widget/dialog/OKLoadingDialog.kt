/*
 * Holds one lazily built Dialog and one inflated lw_ok_dialog_loading view, reusing both on every
 * show call. show goes through initDialogAndView and then shows the dialog. dismiss and isShowing
 * act on that same Dialog: before the first show, dismiss does nothing and isShowing returns
 * false.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorvavik.jx.lib.widget.R

class OKLoadingDialog(val activity: Activity) {

    private var dialog: Dialog? = null
    private var content: View? = null

    // 显示
    fun show(cancelAble: Boolean = false) {
        // A finishing activity gets no dialog.
        if (activity.isFinishing) return
        //初始dialog是否创建
        initDialogAndView(cancelAble)
        try {
            dialog?.show()
            content?.let { dialog?.setContentView(it) }
        } catch (e: Throwable) {
        }
    }

    private fun initDialogAndView(cancelAble: Boolean) {
        if (dialog == null)
            dialog = Dialog(activity, R.style.OKLoadingDialog)
        // Reapplied on every show, so a reused Dialog follows the latest cancelAble argument.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(cancelAble)
        if (content == null) {
            content = LayoutInflater.from(activity).inflate(R.layout.lw_ok_dialog_loading,activity.window.decorView as ViewGroup,false)
        }
    }

    fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    // 消失
    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: Throwable) {
        }
    }

}
