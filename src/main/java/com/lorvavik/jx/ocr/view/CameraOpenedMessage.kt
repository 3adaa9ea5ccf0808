/*
 * Returns a fixed camera-opened log text only when invoked, as a String-producing function.
 */
package com.lorvavik.jx.ocr.view

internal object CameraOpenedMessage : () -> String {
    override operator fun invoke(): String {
        return "相机已经打开"
    }
}
