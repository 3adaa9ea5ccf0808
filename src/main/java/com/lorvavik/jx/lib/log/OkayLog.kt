package com.lorvavik.jx.lib.log

object OkayLog {
    /**
     * Default tag for the log helpers and the crash log; it is mutable, so a value set at startup
     * applies to later calls.
     */
    var globalLogTag = "__okay_log__"

    /** error line under the global tag, debug builds only */
    fun printError(message: String) = logE { message }

    fun e(message: String) = printError(message)
}
