/*
 * Loads one asset image on demand and holds it so repeated calls reuse it.
 */
package com.lorvavik.jx.ocr.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

class OcrResourceProvider(private val context: Context) {

    private var markBitmap: Bitmap? = null

    // Decoded from assets once and cached until destroy()
    fun getMarkJKInstructionBitmap(): Bitmap {
        if (markBitmap == null)
            markBitmap = BitmapFactory.decodeStream(context.assets.open("ocr_mark_choose_unable.png"))
        return markBitmap!!
    }

    fun destroy() {
        // Recycles any bitmap handed out earlier, so callers must stop drawing it; the next get
        // decodes a fresh copy.
        markBitmap?.recycle()
        markBitmap = null
    }
}
