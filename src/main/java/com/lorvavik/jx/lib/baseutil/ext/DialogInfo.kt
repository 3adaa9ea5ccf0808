/*
 * Holds settings for showCommonDialog; contentView must be assigned before that call.
 */
package com.lorvavik.jx.lib.baseutil.ext

import android.view.Gravity
import android.view.View

class DialogInfo {
    /**
     * -2 equals WRAP_CONTENT, so the dialog sizes to its content.
     */
    var width:Int = -2
    var height:Int = -2
    var cancelAble:Boolean = true
    var gravity:Int = Gravity.CENTER
    lateinit var contentView:View
}
