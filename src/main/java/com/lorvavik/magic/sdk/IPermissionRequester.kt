/*
 * Declares a request for a single permission that reports the result through a Boolean callback.
 */
package com.lorvavik.magic.sdk

import android.app.Activity

interface IPermissionRequester {

    /**
     * 请求权限，permission为一个权限的字符串
     */
    fun request(activity: Activity, permission: String, cb: ((hasPermission: Boolean) -> Unit))

}
