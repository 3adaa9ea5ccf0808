/*
 * Runs UI callbacks for camera guides. The examples guide runs only the first time ever, which is
 * remembered in shared preferences and cached in memory for the process. The mark and edit guides
 * run on every call.
 */
package com.lorvavik.jx.ocr.util

import android.content.Context
import android.util.SparseBooleanArray

object OcrCameraGuideHelper {

    private const val SP_NAME = "ocr_camera_guide"
    private val memory = SparseBooleanArray(1)

    fun showMarkGuideIfAllow(context: Context, block: () -> Unit) {
        block()
    }

    fun showEditGuideIfAllow(context: Context, block: () -> Unit) {
        block()
    }

    fun showExamplesDialogFragment(context: Context, block: () -> Unit) {
        showGuideIfFirstShow(context, Guide.Examples, block)
    }

    private fun showGuideIfFirstShow(context: Context, guide: Guide, block: () -> Unit) {
        val key = guide.key

        if (memory[key])
            return

        val skey = key.toString()
        val sp = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        if (!sp.getBoolean(skey, false)) {
            block()
            // The flag is written only after block returns, so if block throws, the guide shows
            // again next time.
            sp.edit().putBoolean(skey, true).apply()
        }
        memory.put(key, true)
    }

}
