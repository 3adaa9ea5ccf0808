/*
 * Extends the base dialog settings with a title, body text, two button labels, click handlers that
 * receive the Dialog, and hooks that receive each TextView.
 */
package com.lorvavik.jx.ocr.internal

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

class OkayDoubleButtonDialogInfo(activity: Activity) : OkayDialogInfo(activity) {
    var title: String = ""
    var content: CharSequence = ""

    var buttonTextLeft: String = ""
    var buttonTextRight: String = ""

    var onLeftClick: ((Dialog)->Unit)? = null
    var onRightClick: ((Dialog)->Unit)? = null

    var contentTextViewOffer: ((TextView)->Unit)? = null
    var titleViewOffer: ((TextView)->Unit)? = null
    var buttonLeftOffer: ((TextView)->Unit)? = null
    var buttonRightOffer: ((TextView)->Unit)? = null


}
