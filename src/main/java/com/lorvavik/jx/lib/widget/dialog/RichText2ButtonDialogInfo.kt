package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog

/**
 * Settings for a two-button dialog; onRichTextClick also receives the tapped link (a URL, possibly
 * null) along with the dialog.
 */
class RichText2ButtonDialogInfo(activity: Activity) : OkayDialogInfo(activity){
    var title: String = ""
    var content: String = ""
    var richTextClickable: Boolean = false
    var buttonLeftText: String = ""
    var buttonRighttext: String = ""
    var onRightClick: ((Dialog) -> Unit)? = null
    var onLeftClick: ((Dialog) -> Unit)? = null
    var onRichTextClick: ((Dialog?, String?) -> Unit)? = null
}
