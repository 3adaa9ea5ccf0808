/*
 * Wraps any object in a Binder so it rides in a Bundle by reference rather than being serialized;
 * putTo stores it under one fixed key.
 */
package com.lorvavik.jx.ocr.util

import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder

class OcrPreventOverflowLocalBinder<T> private constructor(private val data: T) : Binder() {
    fun getData(): T {
        return data
    }

    companion object {
        private const val KEY = "com.lorvavik.jx.ocr.util.OcrPreventOverflowLocalBinder"
        fun <T> putTo(bundle: Bundle, data: T) {
            bundle.putBinder(KEY, OcrPreventOverflowLocalBinder(data))
        }

        /**
         * Returns null when the extras lack that key or hold another binder type.
         */
        operator fun get(intent: Intent): Any? {
            return (intent.extras?.getBinder(KEY) as? OcrPreventOverflowLocalBinder<*>)?.getData()
        }
    }
}
