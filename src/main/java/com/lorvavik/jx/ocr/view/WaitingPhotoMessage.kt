/*
 * Returns a fixed waiting-for-photo-result log text only when invoked.
 */
package com.lorvavik.jx.ocr.view

internal object WaitingPhotoMessage : () -> String {
    override operator fun invoke(): String {
        return "等待拍照结果中"
    }
}
