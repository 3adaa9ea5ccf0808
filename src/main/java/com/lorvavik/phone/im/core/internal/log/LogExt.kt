/*
 * Routes internal log calls to one shared IMLogger. Until setLogger gets a non-null logger, each
 * helper logs nothing and returns null.
 */
package com.lorvavik.phone.im.core.internal.log

import com.lorvavik.phone.im.core.log.IMLogger

internal var logger: IMLogger? = null

@JvmName("setIMLogger") internal fun setLogger(imLogger: IMLogger?) { logger = imLogger }

internal fun logI(msg: String) = logger?.log(IMLogger.Level.INFO,msg)
internal fun logD(msg: String) = logger?.log(IMLogger.Level.DEBUG,msg)
internal fun logW(msg: String) =logger?.log(IMLogger.Level.WARNING,msg)
internal fun logE(msg: String,throwable: Throwable? = null) =  logger?.log(IMLogger.Level.ERROR,msg,throwable)
