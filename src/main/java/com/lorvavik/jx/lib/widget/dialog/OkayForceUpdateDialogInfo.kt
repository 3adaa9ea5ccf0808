/*
 * A mutable settings holder for a dialog. The title, content and button text start empty and every
 * callback starts null. dialogOffer receives a RemindDialog.ForceUpdateDialog, and the other three
 * Offer callbacks each receive a TextView.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

class OkayForceUpdateDialogInfo(activity: Activity) : OkayDialogInfo(activity){
    var title: String = ""
    var content: CharSequence = ""
    var buttonText: String = ""
    var dialogOffer: ((RemindDialog.ForceUpdateDialog) -> Unit)? = null
    var contentTextViewOffer: ((TextView) -> Unit)? = null
    var titleViewOffer: ((TextView) -> Unit)? = null
    var buttonViewOffer: ((TextView) -> Unit)? = null
    var onClick: ((Dialog) -> Unit)? = null
    var onSpanOnclick: (() -> Unit)? = null
}
