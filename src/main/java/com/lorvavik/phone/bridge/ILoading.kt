package com.lorvavik.phone.bridge

/**
 * A loading dialog made by [ILoadingFactory.newLoading] for one activity.
 */
interface ILoading {

    fun show()

    fun dismiss()

    fun isShowing(): Boolean
}
