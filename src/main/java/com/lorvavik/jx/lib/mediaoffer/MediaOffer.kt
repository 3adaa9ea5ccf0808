package com.lorvavik.jx.lib.mediaoffer

import android.content.Context

import java.io.File

object MediaOffer {

    const val type_image = "image"
    const val type_camera = "camera"

    /**
     * Each pending callback is keyed by its sign and is removed and invoked exactly once by
     * MediaOfferEmptyActivity.doOver.
     */
    internal val callbacks = hashMapOf<String, (file: File?) -> Unit>()

    fun requestImage(context: Context, callback: (file: File?) -> Unit) {
        // Two requests in the same millisecond share a sign, so the second callback replaces the
        // first, which is never called.
        val sign = "${System.currentTimeMillis()}"
        callbacks[sign] = callback
        MediaOfferEmptyActivity.launch(context, sign, type_image)
    }

    fun requestCamera(context: Context, callback: (file: File?) -> Unit) {
        val sign = "${System.currentTimeMillis()}"
        callbacks[sign] = callback
        MediaOfferEmptyActivity.launch(context, sign, type_camera)
    }
}
