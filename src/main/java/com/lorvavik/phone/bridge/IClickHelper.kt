/*
 * Defines how a click listener with an interval gets attached to a view.
 */
package com.lorvavik.phone.bridge

import android.view.View

/**
 * 可以在此处做防止重复点击、耗时点击、太频繁点击
 */
interface IClickHelper {

    fun setOnClickListener2(view: View, interval:Int, l:(v: View) -> Unit)
}
