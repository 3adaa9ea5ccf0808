package com.lorvavik.phone.bridge.http

class HttpCancel {

    /**
     * The cancel handler is set by the HTTP implementation; calling cancel before it is set does
     * nothing.
     */
    var onCancelCalled:(()->Unit?)? = null

    fun cancel() = onCancelCalled?.invoke()
}
