/*
 * Base for work run by Worker, holding a status, a sequence number and an optional cancel
 * callback. Worker moves status from NEW through PREPARE and RUNNING to COMPLETE, or to CANCELED
 * if it quits first.
 */
package com.lorvavik.jx.ocr.work

abstract class Task : Runnable {

    internal var status = Status.NEW
        set(value) {
            // Reaching PREPARE sets isPrepared, and this setter never clears it, so Worker can
            // refuse to launch the same task twice.
            if (value == Status.PREPARE) {
                isPrepared = true
            }
            field = value
        }

    /**
     * 状态
     */
    enum class Status {

        /**
         * 新建
         */
        NEW,

        /**
         * 准备
         */
        PREPARE,

        /**
         * 运行
         */
        RUNNING,

        /**
         * 已完成
         */
        COMPLETE,

        /**
         * 已取消
         */
        CANCELED
    }

    /**
     * 是否已经准备
     */
    internal var isPrepared: Boolean = false

    /**
     * 是否已经准备
     */
    fun isPrepared(): Boolean {
        return isPrepared
    }

    /**
     * 是否完成
     */
    fun isComplete(): Boolean {
        return status == Status.COMPLETE
    }

    /**
     * 是否取消
     */
    fun isCanceled(): Boolean {
        return status == Status.CANCELED
    }

    /**
     * 序列
     */
    internal var seq: Int = -1

    /**
     * 序列
     */
    fun getSeq(): Int {
        return seq
    }

    /**
     * 取消回调
     */
    var onCancel: OnCancel? = null

    /**
     * 取消处理
     */
    interface OnCancel {
        /**
         * 取消方法
         */
        fun onCancel(task: Task)
    }
}
