/*
 * Top-level helpers for sending and reading activity results. The setter builds a flagged
 * ActivityResultIntent and passes it, with the code, to Activity.setResult. The getter unpacks an
 * incoming intent into ActivityResultData.
 */
package com.lorvavik.jx.module.base.ui.result

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.log.OkayLog

/**
 * @Description 使用时就直接导入
 */

fun setActivityResult(activity: Activity, resultCode: Int, realData: String?) {
    val data = ActivityResultData(resultCode, realData)
    setActivityResult(activity, data)
}

fun setActivityResult(activity: Activity, activityResultData: ActivityResultData) {
    val resultCode = activityResultData.resultCode
    val intent = ActivityResultIntent()
    intent.putResult(activityResultData)
    activity.setResult(resultCode, intent)
}

fun getActivityResult(data: Intent?): ActivityResultData? {
    // A null intent logs an error only in debug builds and returns null.
    data ?: run {
        val globalLogTag = OkayLog.globalLogTag
        if (U.isDebugAPK()) {
            Log.e(
                globalLogTag,
                "intent为null"
            )
        }
        return null
    }

    if (!checkIntentIsResult(data)) {
        return null
    }
    // Missing extras fall back to the NOTHING code and a null payload.
    return ActivityResultIntent.getResult(data)
}

private fun checkIntentIsResult(intent: Intent): Boolean {
    // An intent without the flag was not built by setActivityResult, so debug builds log an error
    // asking callers to use it.
    if (!ActivityResultIntent.checkOriginFromSelf(intent)) {
        val globalLogTag = OkayLog.globalLogTag
        if (U.isDebugAPK()) {
            /**
             * 检查结果来源是否是通过setActivityResult()
             */
            Log.e(
                globalLogTag,
                "请使用setActivityResult(activity, resultCode, result)设置结果"
            )
        }
        return true
    }
    return true
}
