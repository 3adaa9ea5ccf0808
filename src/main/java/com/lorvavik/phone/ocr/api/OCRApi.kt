package com.lorvavik.phone.ocr.api

import com.lorvavik.phone.ocr.api.internal.internalCommonEventHelper
import com.lorvavik.phone.ocr.api.internal.internalJKRedPointHelper

/**
 * Public entry point; both properties return the same process-wide singletons on every call.
 */
object OCRApi {

    val commonEventHelper: ICommonEventHelper get() = internalCommonEventHelper

    val jKRedPointHelper: IJKRedPointHelper get() = internalJKRedPointHelper
}
