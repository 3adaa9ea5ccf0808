/*
 * Callback that receives either an OCR result or an error code and message.
 */
package com.lorvavik.jx.core.ocr

import com.lorvavik.jx.ocr.listener.OCRResult

interface OCRListener {
    fun onSuccess(result: OCRResult);
    fun onError(code: Int, message: String);
}
