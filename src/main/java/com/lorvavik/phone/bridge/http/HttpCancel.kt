/*
 * Holds one cancel callback; cancel runs the latest one set, or nothing.
 */
package com.lorvavik.phone.bridge.http

class HttpCancel {

    private var onCancelCalled:(()->Unit?)? = null

    fun setOnCancelCalled(onCancelCalled: () -> Unit) { this.onCancelCalled = onCancelCalled }

    fun cancel() = onCancelCalled?.invoke()
}
