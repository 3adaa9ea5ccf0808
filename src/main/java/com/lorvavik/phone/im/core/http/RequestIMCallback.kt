/*
 * Callback contract: a typed success result, or a failure code and message.
 */
package com.lorvavik.phone.im.core.http

abstract class RequestIMCallback<T> {

    abstract fun onResultSuccess(result: T)

    abstract fun onResultFailed(code: Int?, exceptionMsg: String? = null)
}
