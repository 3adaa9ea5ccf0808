/*
 * Shows a centred, dimmed dialog asking whether to resend a message, with a cancel button and a
 * repeat button. Each button dismisses the dialog before running the caller's matching callback.
 * The dialog is built from a DialogInfo on the given activity.
 */
package com.lorvavik.phone.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.common.android.UIUtils
import com.lorvavik.phone.im.ui.R

object RepeatSendDialog {

    /**
     * Held at object level so click handlers, which are built before the dialog exists, can
     * dismiss it. Each call overwrites it with the newest dialog.
     */
    private var dialog: Dialog? = null

    fun showRepeatSendDialog(
        context: Activity?,
        cancel: () -> Unit,
        repeat: () -> Unit
    ) {

        // A null activity shows nothing and runs neither callback.
        context ?: return
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_ok_chat_msg_repeat, null, false)
        contentView?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener2 {
            dialog?.dismiss()
            cancel.invoke()
        }
        contentView?.findViewById<TextView>(R.id.tvRepeat)?.setOnClickListener2 {
            dialog?.dismiss()
            repeat.invoke()
        }
        val dialogInfo = DialogInfo()
        dialogInfo.width = UIUtils.getDp(270)
        dialogInfo.height = UIUtils.getDp(130)
        dialogInfo.cancelAble = true

        dialogInfo.contentView = contentView
        dialogInfo.gravity = Gravity.CENTER
        dialogInfo.cancelTouchOutside = false
        dialogInfo.dim = true
        dialogInfo.contentView = contentView

        dialog = context.showCommonDialog(dialogInfo)
        dialog?.show()

    }
}
