/*
 * Declares toast display: short and long messages take a Context, while the network-error and
 * generic-failure toasts take no Context argument.
 */
package com.lorvavik.magic.sdk

import android.content.Context

interface IToastFactory {

    /**
     * 展示一个短时间的toast消息
     */
    fun toast(context: Context, msg: CharSequence)

    /**
     * 展示一个长时间的toast消息
     */
    fun longToast(context: Context, msg: CharSequence)

    /**
     * 展示网络错误的toast消息
     */
    fun toastNetworkError()

    /**
     * 展示一个通用错误的toast
     */
    fun toastOnFailed(msg: CharSequence)
}
