/*
 * Holds the function IMApi.jumpIMComplaint calls; it must be assigned first.
 */
package com.lorvavik.phone.im.api

import android.content.Context

class IMBridge {
    lateinit var jumpIMComplaintInvoker:
        (context: Context,
                     complainer:String,
                     complainerId:String,
                     beComplainer:String,
                     beComplainerId:String) -> Unit
}
