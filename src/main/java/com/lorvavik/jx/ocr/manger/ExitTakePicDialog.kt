/*
 * Shows a centered two-button confirmation dialog built from an inflated layout and reports which
 * button was pressed. A click on either button calls the matching listener method, if one is set,
 * and then closes the dialog. Show and dismiss both check isShowing first, so repeated calls do
 * nothing extra.
 */
package com.lorvavik.jx.ocr.manger

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.util.DialogUtil

class ExitTakePicDialog(var activity: Activity) {

    var view: View = LayoutInflater.from(activity).inflate(R.layout.exit_takepic_layout, null)

    var dialogUtil: DialogUtil = DialogUtil(activity, false, view, Gravity.CENTER)

    /**
     * May stay null, in which case the buttons only close the dialog.
     */
    var dialogListener: DialogListener? = null

    public interface DialogListener {
        fun cancel()
        fun sure()
    }

    init {
        view.findViewById<TextView>(R.id.ocr_tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialogListener != null) {
                    dialogListener?.cancel()
                }
                // Runs after the callback, so the listener still sees the dialog open.
                dismiss()
            }

        })

        view.findViewById<TextView>(R.id.ocr_tv_makeSure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialogListener != null) {
                    dialogListener?.sure()
                }
                dismiss()
            }
        })
    }

    fun show() {
        if (!dialogUtil.isShowing()) {
            dialogUtil.show()
        }
    }

    fun dismiss() {
        if (dialogUtil.isShowing()) {
            dialogUtil.dismiss()
        }
    }


}
