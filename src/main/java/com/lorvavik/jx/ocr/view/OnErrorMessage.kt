/*
 * Builds the error log text from the error's string form, with null included as "null".
 */
package com.lorvavik.jx.ocr.view

import com.wonderkiln.camerakit.CameraKitError

internal class OnErrorMessage(private val error: CameraKitError?) : () -> String {
    override operator fun invoke(): String {
        return "onError:$error"
    }
}
