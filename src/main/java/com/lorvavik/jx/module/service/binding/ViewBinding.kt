/*
 * Data-binding adapters for toasts: a null or blank "toast" text shows nothing, and "toastError"
 * text goes to toastOnFailed unless it equals TOAST_NULL.
 */
package com.lorvavik.jx.module.service.binding

import android.view.View
import android.widget.Toast
import androidx.databinding.BindingAdapter
import com.lorvavik.jx.lib.http.toastOnFailed

object ViewBinding {
    const val TOAST_NULL = "ViewBinding.toast.null"

    @BindingAdapter("toast")
    @JvmStatic
    fun bindToast(view: View, text: String?) {
        if (!text.isNullOrBlank()) {
            Toast.makeText(view.context, text, Toast.LENGTH_SHORT).show()
        }
    }
    @BindingAdapter("toastError")
    @JvmStatic
    fun bindToastError(view: View, text: String?){
        // A layout can bind this marker to skip the error toast.
        if (text == TOAST_NULL) return
        text.toastOnFailed()
    }
}
