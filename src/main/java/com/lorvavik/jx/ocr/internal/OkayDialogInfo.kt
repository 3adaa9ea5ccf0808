/*
 * Mutable settings shared by dialog info types; OkayDoubleButtonDialogInfo adds its own fields on
 * top of these.
 */
package com.lorvavik.jx.ocr.internal

import android.app.Activity
import android.view.View
import android.view.ViewGroup

open class OkayDialogInfo(val activity: Activity) {
    var cancelOnTouchOutside = false
    var contentViewOffer: ((View) -> Unit)? = null
    var spanOnclickable = false
    var cancelAble = true
    /**
     * The integer division runs first, so a 1080-pixel-wide screen gives 1080 / 11 = 98, and 98
     * times 9 = 882.
     */
    var dialogWidth = activity.resources.displayMetrics.widthPixels / 11 * 9
    var dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT



}
