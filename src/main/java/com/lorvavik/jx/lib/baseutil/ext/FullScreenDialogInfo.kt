/*
 * Holds cancelability and a content view that must be assigned before use.
 */
package com.lorvavik.jx.lib.baseutil.ext

import android.view.View

class FullScreenDialogInfo {
    var cancelAble:Boolean = true
    lateinit var contentView:View
}
