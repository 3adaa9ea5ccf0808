/*
 * Receives the library's log output with a level and an optional throwable.
 */
package com.lorvavik.phone.im.core.log

interface IMLogger {
    enum class Level {
        INFO,
        DEBUG,
        WARNING,
        ERROR,
    }

    fun log(level: Level, msg: String, throwable: Throwable? = null)
}
