/*
 * Holds a cancel action; cancel invokes it and does nothing while none is set.
 */
package com.lorvavik.magic.sdk.http

/**
 * 用于持有http请求Call执行的cancel动作，可用于比如activity销毁等请求不执行
 */
class HttpCancel {

    var onCancelCalled: (() -> Unit)? = null

    fun cancel() = onCancelCalled?.invoke()
}
