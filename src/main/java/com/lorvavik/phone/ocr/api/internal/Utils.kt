/*
 * Module-wide internal state: the application context, a mock flag, the two helper singletons, the
 * URL provider and the host lookup.
 */
package com.lorvavik.phone.ocr.api.internal

import android.content.Context
import com.lorvavik.phone.ocr.api.ICommonEventHelper
import com.lorvavik.phone.ocr.api.IJKRedPointHelper
import com.lorvavik.phone.ocr.api.http.IOcrUrls
import com.lorvavik.phone.ocr.api.internal.cache.JKRedPointHelper
import com.lorvavik.phone.ocr.api.internal.event.CommonEventHelper
import com.lorvavik.phone.ocr.bridge.OCRBridge

/**
 * This property is lateinit, so any read before assignment throws
 * UninitializedPropertyAccessException. The red-point disk cache reads it when it is created.
 */
internal lateinit var internalApplicationContext: Context
internal var isMock = false

internal val internalCommonEventHelper: ICommonEventHelper = CommonEventHelper

internal val internalJKRedPointHelper: IJKRedPointHelper = JKRedPointHelper

/**
 * A non-null view over _ocrUrls; the !! throws NullPointerException while _ocrUrls is still null.
 */
internal val ocrUrls: IOcrUrls get() = _ocrUrls!!
internal var _ocrUrls: IOcrUrls? = null

internal val baseHost: String
    get() {
        // The provider is invoked on every read, so the host is never cached here.
        return OCRBridge.hostProvider.invoke()
    }
