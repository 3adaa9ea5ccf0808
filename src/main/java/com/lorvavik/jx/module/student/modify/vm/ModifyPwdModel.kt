/*
 * Forwards password-change requests to the account data layer, passing each one a single lazily
 * created cancel handle that clear cancels. The activity calls clear when it is destroyed.
 */
package com.lorvavik.jx.module.student.modify.vm

import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKAccountDataInterface

object ModifyPwdModel {
    private val cancelHandle: HttpCancelHandle by lazy { HttpCancelHandle() }
    fun modifyPassword(oldPwd: String, newPwd: String, success: () -> Unit, failed: (String?, Int?) -> Unit) {
        OKAccountDataInterface.modifyPassword(cancelHandle, oldPwd, newPwd, success, failed)
    }
    fun clear() {
        cancelHandle.cancel()
    }
}
