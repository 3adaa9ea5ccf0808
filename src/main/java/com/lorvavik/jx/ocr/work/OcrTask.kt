/*
 * Base for work run by OcrWorker, holding its lifecycle status, sequence number and optional
 * cancel callback.
 */
package com.lorvavik.jx.ocr.work

abstract class OcrTask : Runnable {

    enum class Status {
        NEW, PREPARE, RUNNING, COMPLETE, CANCELED
    }

    var isPrepared: Boolean = false
        private set
    internal var status: Status = Status.NEW
        set(value) {
            field = value
            // isPrepared is only ever set true, so OcrWorker accepts a task only once.
            if (value == Status.PREPARE) isPrepared = true
        }
    var seq = -1
        internal set
    var onCancel:OnCancel ?= null

    val isComplete: Boolean
        get() = status == Status.COMPLETE

    val isCanceled:Boolean
        get() = status == Status.CANCELED

    interface OnCancel{
        fun onCancel(task: OcrTask)
    }
}
