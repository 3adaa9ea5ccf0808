/*
 * Builds the image log text from the image's string form, with null included as "null".
 */
package com.lorvavik.jx.ocr.view

import com.wonderkiln.camerakit.CameraKitImage

internal class OnImageMessage(private val image: CameraKitImage?) : () -> String {
    override operator fun invoke(): String {
        return "onImage:$image"
    }
}
