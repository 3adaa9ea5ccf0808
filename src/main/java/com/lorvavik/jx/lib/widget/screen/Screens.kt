/*
 * Extension entry points that let an Activity or any ViewGroup run the recursive pixel adaptation;
 * a predicate returning true excludes that view.
 */
package com.lorvavik.jx.lib.widget.screen

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * 把的ContentView的所有放缩
 *
 * @param onInterceptAdapt 返回true表示这个view不放缩。
 */
fun Activity.adaptPxUI(
    onInterceptAdapt: (View) -> Boolean
) = ScreenPxAdapter.getActivityContentView(this).adaptPxUI { onInterceptAdapt(it) }

fun ViewGroup.adaptPxUI(onInterceptAdapt: (View) -> Boolean) =
    ScreenPxAdapter.adaptViewsRecursive(this, onInterceptAdapt)

fun Activity.getContentView() = ScreenPxAdapter.getActivityContentView(this)
