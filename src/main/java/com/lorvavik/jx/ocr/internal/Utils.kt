/*
 * Provides logging helpers that fall back to the "OCR" tag, plus a shortcut that opens this app's
 * system settings details page.
 */
package com.lorvavik.jx.ocr.internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

/**
 * The message lambda is always run, because no log-level check comes before the call.
 */
inline fun logI(tag: String? = null, block: () -> String) {
    Log.i(tag ?: "OCR", block())
}

inline fun logD(tag: String? = null, block: () -> String) {
    Log.d(tag ?: "OCR", block())
}

inline fun logE(tag: String? = null, block: () -> String) {
    Log.e(tag ?: "OCR", block())
}

fun jumpToAppSystemSetting(context: Context?) {
    val intent = Intent()
    // The new-task flag lets a context that is not an activity start the screen; a null context
    // starts nothing.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    intent.data = Uri.fromParts("package", context?.packageName, null)
    context?.startActivity(intent)
}
