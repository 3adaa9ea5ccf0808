/*
 * A popup that shows the complaint layout at its wrapped size and closes on an outside touch. A
 * tap anywhere on that layout notifies a single listener and then closes it.
 */
package com.hyphenate.helpdesk.easeui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.lorvavik.phone.bridge.internal.setOnClickListener2

class ComplaintPopwindow(context: Context) : PopupWindow(context) {
    /**
     * May be null; a tap then only dismisses the popup.
     */
    var complaintListener: ComplaintClickListener? = null

    interface ComplaintClickListener {
        fun complainClick()
    }

    init {
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(context)
            .inflate(com.lorvavik.phone.im.ui.R.layout.popupwindow_content_complaint, null, false)
        contentView = view
        // Notifies first, then closes, so the popup dismisses even without a listener.
        view.setOnClickListener2 {
            complaintListener?.complainClick()
            dismiss()
        }
    }

    fun registerComplaintClickListener(listener: ComplaintClickListener?) {
        complaintListener = listener
    }
}
