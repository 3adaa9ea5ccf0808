package com.lorvavik.phone.ocr.api

import com.lorvavik.phone.ocr.api.internal.internalCommonEventHelper
import com.lorvavik.phone.ocr.api.internal.internalJKRedPointHelper

/**
 * Public entry point; both getters return the same process-wide singletons on every call.
 */
object OCRApi {

    fun getCommonEventHelper(): ICommonEventHelper = internalCommonEventHelper

    fun getJKRedPointHelper(): IJKRedPointHelper = internalJKRedPointHelper
}
