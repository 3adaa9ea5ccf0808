/*
 * Builds the event log text from the event's string form, with null included as "null".
 */
package com.lorvavik.jx.ocr.view

import com.wonderkiln.camerakit.CameraKitEvent

internal class OnEventMessage(private val event: CameraKitEvent?) : () -> String {
    override operator fun invoke(): String {
        return "onEvent:$event"
    }
}
