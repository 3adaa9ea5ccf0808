/*
 * Keeps one lazily created Dialog with the OKLoadingDialog style and one lw_ok_dialog_loading
 * view, reused across show calls, and dismiss hides that Dialog. show does nothing for a finishing
 * activity, applies the cancel flags, then shows and sets the content view. Any Throwable from
 * show, setContentView or dismiss is discarded.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorvavik.jx.lib.widget.R

class OKTackDialog(val activity: Activity) {

    private var dialog: Dialog? = null
    private var content: View? = null

    // 显示
    fun show(cancelAble: Boolean = false) {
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
        // Touch outside never cancels, and back-key cancelling follows the latest cancelAble
        // argument.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(cancelAble)
        if (content == null) {
            content = LayoutInflater.from(activity).inflate(R.layout.lw_ok_dialog_loading,activity.window.decorView as ViewGroup,false)
        }
    }


    // 消失
    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: Throwable) {
        }
    }

}
