/*
 * Runs tasks one at a time, in launch order, on its own background thread. launchTask records a
 * task, marks it prepared and posts it to the thread's handler. quit stops the thread and cancels
 * tasks that had not started.
 */
package com.lorvavik.jx.ocr.work

import android.os.Handler
import android.os.HandlerThread

/**
 * 工作者
 */
class Worker : HandlerThread("OCRWorker") {

    /**
     * 处理器
     */
    private lateinit var handler: Handler

    /**
     * 任务清单
     */
    private val tasks = mutableListOf<Task>()

    /**
     * 序列
     */
    private var seq = 0

    /**
     * 退出
     */
    private var quit = false

    init {
        // The thread starts in the constructor, and looper waits until it is ready, so the handler
        // can be built at once.
        super.start()
        handler = Handler(looper)
    }

    /**
     * 启动, 不支持外部调用
     */
    override fun start(): Nothing {
        throw RuntimeException("NOT SUPPORT")
    }

    /**
     * 启动任务
     */
    fun launchTask(task: Task): Int {
        if (quit) {
            throw IllegalArgumentException("已经退出")
        }
        if (task.isPrepared) {
            throw IllegalArgumentException("该任务已经准备过")
        }
        synchronized(tasks) { tasks.add(task) }
        task.status = Task.Status.PREPARE
        handler.post {
            task.status = Task.Status.RUNNING
            try {
                // Exceptions are printed and swallowed, so the task still ends as COMPLETE and
                // leaves the list.
                task.run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            task.status = Task.Status.COMPLETE
            synchronized(tasks) { tasks.remove(task) }
        }
        // Numbers start at 1 and grow by one per launch.
        task.seq = ++seq
        return task.seq

    }

    /**
     * 退出
     */
    override fun quit(): Boolean {
        if (quit) {
            return false
        }
        // Quitting the looper drops pending messages, so tasks still in PREPARE never run.
        quit = super.quit()
        if (quit) {
            // Copies the list under the lock so the cancel callbacks run without holding it.
            synchronized(tasks) { tasks.toList() }.forEach { task ->
                if (task.status == Task.Status.PREPARE) {
                    task.status = Task.Status.CANCELED
                    task.onCancel?.onCancel(task)
                }
            }
        }
        return quit
    }

    /**
     * 安全地退出, 不支持, 请使用quit
     */
    override fun quitSafely(): Boolean {
        throw RuntimeException("NOT SUPPORT")
    }
}
