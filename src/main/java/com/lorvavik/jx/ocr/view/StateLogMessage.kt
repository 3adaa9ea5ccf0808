/*
 * Formats a camera state log line using the enum constant's name.
 */
package com.lorvavik.jx.ocr.view

internal class StateLogMessage(private val value: CameraState) :
    () -> String {
    override fun invoke(): String {
        return "camera state:${value.name}"
    }
}
