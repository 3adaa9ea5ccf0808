/*
 * Debug-only log helpers. The message lambda runs only in debug builds, so release builds never
 * build the text. The tag defaults to OkayLog.globalLogTag, read at each call.
 */
@file:JvmName("OkayLogKt")

package com.lorvavik.jx.lib.log

import android.util.Log
import com.lorvavik.jx.lib.baseutil.U

fun logE(tag: String = OkayLog.globalLogTag, block: () -> Any) {
    if (!U.isDebugAPK()) return
    Log.e(tag, block().toString())
}
fun logI(tag: String = OkayLog.globalLogTag, block: () -> Any) {
    if (!U.isDebugAPK()) return
    Log.i(tag, block().toString())
}
fun logD(tag: String = OkayLog.globalLogTag, block: () -> Any) {
    if (!U.isDebugAPK()) return
    Log.d(tag, block().toString())
}
fun logThrowable(tag: String = OkayLog.globalLogTag, block: () -> Throwable) {
    if (!U.isDebugAPK()) return
    Log.e(tag, "", block())
}
