package com.lorvavik.jx.lib.widget

import android.widget.Toast
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U

/** Short toast on the application context; an empty message shows nothing. */
fun toast(msg: String?) = show(msg, Toast.LENGTH_SHORT)

/**
 * The long variant follows the same rule: an empty message shows nothing.
 */
fun longToast(msg: String) = show(msg, Toast.LENGTH_LONG)

private fun show(msg: String?, duration: Int) {
    if (msg.isNullOrEmpty()) return
    // Posted to the main thread, so any thread can toast. The application context outlives the
    // calling page.
    U.runOnMain { Toast.makeText(GlobalApplication.getApplication(), msg, duration).show() }
}
