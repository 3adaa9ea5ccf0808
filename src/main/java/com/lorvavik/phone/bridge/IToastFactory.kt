/*
 * Shows toasts: network-error and failure toasts need no Context; plain and long toasts take one.
 */
package com.lorvavik.phone.bridge

import android.content.Context

/**
 * 弹出Toast工厂
 *
 * 通常来说，Toast框架放入baseutil中，为了支持在子线程中弹出toast，扩展此类
 */
interface IToastFactory {

    fun toastNetworkError()
    fun toastOnFailed(msg:CharSequence?)
    fun toast(context: Context, msg:CharSequence)
    fun longToast(context: Context, msg:CharSequence)
}
