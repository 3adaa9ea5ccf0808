/*
 * Serializable bundle of dispatch settings in which only type is required; the other fields
 * default to null or false.
 */
package com.lorvavik.jx.module.base.commonLogic

import java.io.Serializable

class DispatchActivityInfo(
    val type: Int,
    val msgType: String? = null,
    val msgName: String? = null,
    val loadUrl: String? = null,
    val hideTitleBar: Boolean = false,
    val taskId: String? = null,
    val instructionPicID: Long? = null,
    val instructionID: Long? = null,
) : Serializable
