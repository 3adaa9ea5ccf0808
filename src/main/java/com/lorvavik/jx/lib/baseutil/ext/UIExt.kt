/*
 * Activity, Context and View helpers. They build a dialog from a DialogInfo, find the activity
 * behind a view or context, show or hide the keyboard for the focused view, and set time-throttled
 * click listeners.
 */
package com.lorvavik.jx.lib.baseutil.ext

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.lorvavik.jx.lib.baseutil.ClickThrottleListener
import com.lorvavik.jx.lib.baseutil.U

fun Activity.showCommonDialog(info: DialogInfo): Dialog {
    val materialDialog = AlertDialog.Builder(this)
        .setCancelable(info.cancelAble)
        .create()
    // Touching outside never cancels, even when cancelAble is true; only back can, and only then.
    materialDialog.setCancelable(info.cancelAble)
    materialDialog.setCanceledOnTouchOutside(false)
    // Size, background, gravity and content are set after show(), so they replace what the dialog
    // set up while showing.
    materialDialog.show()


    //设置window宽高
    materialDialog.window?.attributes?.width = info.width
    materialDialog.window?.attributes?.height = info.height
    // Assigning the attributes back makes the window apply the new width and height; changing the
    // fields alone does not.
    materialDialog.window?.attributes = materialDialog.window?.attributes
    //干掉window默认背景
    materialDialog.window?.setBackgroundDrawable(ColorDrawable(0))
    //设置window的展示位置
    materialDialog.window?.setGravity(info.gravity)

    //把已有布局设置到window中去
    materialDialog.setContentView(info.contentView)

    return materialDialog
}


/**
 * 获取view 被绑定的activity
 */
fun View.getAttachedActivity(): Activity? {
    // A detached view returns null even when its context is an activity.
    if (isAttachedToWindow.not()) return null
    return ActivityUtils.getActivityByContext(context)
}

/** 根据上下文 寻找 activity */
fun Context.findActivity(): Activity? {
    return ActivityUtils.getActivityByContext(this)
}

/** 隐藏键盘 */
fun Activity.hideKeyboard() {
    // Does nothing when no view has focus.
    this.currentFocus?.apply {
        U.hideKeyboard(this)
    }
}

/** 显示键盘 */
fun Activity.showKeyboard(){
    this.currentFocus?.apply {
        U.showKeyboard(this)
    }
}

/**
 * 单击 在最小时间间隔内只可以执行一次
 * @param interval   interval 最小时间间隔
 * @param l
 */
fun View.setOnClickListener2(interval: Int = 500, l: (v: View) -> Unit) {
  this.setOnClickListener(ClickThrottleListener(interval, l))
}

/** A click throttled as [setOnClickListener2] does by default (500 ms). */
fun View.onClick(l: (v: View) -> Unit) = setOnClickListener2(l = l)
