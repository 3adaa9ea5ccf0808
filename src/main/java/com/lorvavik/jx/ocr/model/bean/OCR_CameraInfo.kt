/*
 * Wraps a Bundle that holds a camera page index so it can be stored under the "save_info" key in a
 * saved-state Bundle or an Intent and read back later.
 */
package com.lorvavik.jx.ocr.model.bean

import android.content.Intent
import android.os.Bundle

class OCR_CameraInfo private constructor(private val bundle: Bundle) {

    /**
     * The getter returns -1 when no index was stored, so -1 means no recorded page.
     */
    fun hasRecordPage() = pageIndex != -1

    var pageIndex: Int
        get() = bundle.getInt("pageIndex", -1)
        set(value) {
            bundle.putInt("pageIndex", value)
        }

    fun saveToBundle(bundle: Bundle) {
        bundle.putBundle("save_info", this.bundle)
    }

    fun saveToIntent(intent: Intent) {
        intent.putExtra("save_info", bundle)
    }

    companion object {
        fun from(bundle: Bundle?): OCR_CameraInfo {
            return OCR_CameraInfo(bundle?.getBundle("save_info") ?: Bundle())
        }

        fun fromIntent(intent: Intent?): OCR_CameraInfo {
            return OCR_CameraInfo(intent?.getBundleExtra("save_info") ?: Bundle())
        }
    }
}
