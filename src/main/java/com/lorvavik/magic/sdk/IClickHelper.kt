/*
 * Declares a click-listener hook that takes a view, an interval and a callback.
 */
package com.lorvavik.magic.sdk

import android.view.View

interface IClickHelper {

    /**
     * 设置点击监听
     */
    fun setOnClickListener2(view: View, interval: Int, l: ((View) -> Unit))
}
