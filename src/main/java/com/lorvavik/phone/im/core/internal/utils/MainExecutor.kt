/*
 * Runs commands on the main thread: at once when already on it, otherwise posted to a main-looper
 * Handler to run later in queue order.
 */
package com.lorvavik.phone.im.core.internal.utils

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

import kotlin.LazyThreadSafetyMode

internal object MainExecutor : Executor {
    private val mainHandler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }

    override fun execute(command: Runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) command.run()
        else mainHandler.post(command)
    }
}
