/*
 * A mutable settings holder with the same text fields and callbacks as OkayForceUpdateDialogInfo,
 * except dialogOffer. The texts start empty and the callbacks null.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

class OkaySingleButtonDialogInfo(activity: Activity) : OkayDialogInfo(activity){
    var title: String = ""
    var content: CharSequence = ""
    var buttonText: String = ""
    var contentTextViewOffer: ((TextView) -> Unit)? = null
    var titleViewOffer: ((TextView) -> Unit)? = null
    var buttonViewOffer: ((TextView) -> Unit)? = null
    var onClick: ((Dialog) -> Unit)? = null
    var onSpanOnclick: (() -> Unit)? = null
}
