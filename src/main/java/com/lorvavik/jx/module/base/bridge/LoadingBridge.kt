/*
 * Adapts OKLoadingDialog to the SDK's ILoading. The dialog is created lazily on its first use and
 * then reused.
 */
package com.lorvavik.jx.module.base.bridge

import android.app.Activity
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.phone.bridge.ILoading

class LoadingBridge(activity: Activity) : ILoading {

    private val real by lazy { OKLoadingDialog(activity) }

    override fun dismiss() {
        real.dismiss()
    }

    override fun isShowing() = real.isShowing()

    override fun show() {
        real.show()
    }

}
