/*
 * Shared event key strings, such as the h5RequestVideo key.
 */
package com.lorvavik.jx.module.base.commonLogic.event

object EventKeys {
    val h5RequestVideo = "h5RequestVideo"
}
