/*
 * Extension entry points that forward to ScreenPxAdapter: an Activity adapts its content view, a
 * ViewGroup adapts its tree through the interceptor, and a single View is adapted alone.
 */
package com.lorvavik.jx.ocr.internal.screen

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

fun Activity.adaptPxUI(onInterceptAdapt: View.() -> Boolean) {
	getContentView().adaptPxUI(onInterceptAdapt)
}

fun ViewGroup.adaptPxUI(onInterceptAdapt: View.() -> Boolean) {
	ScreenPxAdapter.adaptViewsRecursive(this, onInterceptAdapt)
}

fun View.adaptPxUI() {
	ScreenPxAdapter.adaptView(this)
}

fun Activity.getContentView(): FrameLayout = ScreenPxAdapter.getActivityContentView(this)
