package com.lorvavik.oksocketsdk

import android.util.Log

object OkSocketLogUtil {
    private const val TAG = "OkSocketSdk"

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun d(message: String) {
        Log.d(TAG, message)
    }
}
