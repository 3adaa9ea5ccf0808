/*
 * Holds the settings that showCommonDialog reads. contentView is lateinit and must be set before
 * that call, or reading it throws.
 */
package com.lorvavik.phone.im.ui.widget

import android.view.Gravity
import android.view.View
import android.view.ViewGroup

class DialogInfo {
    //高度
    var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    lateinit var contentView: View
    //点击外部是否可以取消Dialog
    var cancelTouchOutside: Boolean = false
    //宽度
    var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var cancelAble: Boolean = true
    //位置 默认居中
    var gravity: Int = Gravity.CENTER
    //是否背景变暗 默认true
    var dim: Boolean = true
}
