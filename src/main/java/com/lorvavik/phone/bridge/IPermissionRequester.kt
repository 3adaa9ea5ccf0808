/*
 * Requests one permission from an Activity and reports the grant result by callback.
 */
package com.lorvavik.phone.bridge

import android.app.Activity

interface IPermissionRequester {

    fun request(activity: Activity, p:String, cb:(granted:Boolean) -> Unit)
}
