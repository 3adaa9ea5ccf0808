/*
 * Runs OcrTask objects one at a time on a thread started at construction. launchTask marks a task
 * PREPARE, numbers it and queues it; quit cancels tasks still waiting.
 */
package com.lorvavik.jx.ocr.work

import android.os.Handler
import android.os.HandlerThread

class OcrWorker : HandlerThread("OCRWorker") {
    private var quit = false
    private var seq = 0
    private val handler: Handler
    private val tasks = mutableListOf<OcrTask>()

    init {
        super.start()

        handler = Handler(looper)
    }

    override fun quitSafely(): Boolean {
        throw RuntimeException("NOT SUPPORT")
    }

    fun launchTask(task: OcrTask): Int {
        require(!quit) {
            "已经退出"
        }
        require(!task.isPrepared) {
            "该任务已经准备过"
        }

        // Locked because the worker thread removes finished tasks while quit reads the list.
        synchronized(tasks) { tasks.add(task) }

        task.apply {
            status = OcrTask.Status.PREPARE
            handler.post(Runnable {
                status = OcrTask.Status.RUNNING
                try {
                    // Exceptions are printed and swallowed, so the task still ends COMPLETE.
                    run()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                status = OcrTask.Status.COMPLETE

                synchronized(tasks) { tasks.remove(task) }
            })
            seq = ++this@OcrWorker.seq
        }
        return seq
    }

    // The thread is already started in init
    override fun start(): Nothing {
        throw RuntimeException("NOT SUPPORT")
    }

    override fun quit(): Boolean {
        if (quit) {
            return false
        }

        // Looper quit drops pending messages, so tasks still in PREPARE never run; only those get
        // canceled.
        quit = super.quit()
        if (quit) {
            synchronized(tasks) { tasks.toList() }.forEach {
                if (it.status == OcrTask.Status.PREPARE) {
                    it.status = OcrTask.Status.CANCELED

                    it.onCancel?.onCancel(it)
                }
            }
        }

        return quit
    }
}
