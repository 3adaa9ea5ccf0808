/*
 * A mutable settings holder with an empty title and content, plus nullable confirm and close
 * callbacks that receive the Dialog.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog

class WebViewDialogInfo(activity: Activity) : OkayDialogInfo(activity){
    var title:String=""
    var content :CharSequence =""
    var onConfirmClick :((Dialog)->Unit)?=null
    var onCloseClick :((Dialog)->Unit)?=null
}
