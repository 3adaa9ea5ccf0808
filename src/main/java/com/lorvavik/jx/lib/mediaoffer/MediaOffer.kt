/*
 * Entry point for asking the user for a picture from the gallery or camera: each request stores
 * its callback under a fresh key and starts the helper activity with that key, which later removes
 * the callback and calls it with a file or null.
 */
package com.lorvavik.jx.lib.mediaoffer

import android.content.Context

import com.lorvavik.jx.lib.permission.PermissionRequester

import java.io.File

object MediaOffer {

    const val type_image = "image"
    const val type_camera = "camera"

    /**
     * Shared with the helper activity; an entry stays until that activity ends its request.
     */
    internal val callbacks = hashMapOf<String, (file: File?) -> Unit>()

    fun requestImage(context: Context, callback: (file: File?) -> Unit) {
        // Each request gets its own sign, so no callback replaces another's.
        val sign = "${PermissionRequester.nextKey()}"
        callbacks[sign] = callback
        MediaOfferEmptyActivity.launch(context, sign, type_image)
    }

    fun requestCamera(context: Context, callback: (file: File?) -> Unit) {
        val sign = "${PermissionRequester.nextKey()}"
        callbacks[sign] = callback
        MediaOfferEmptyActivity.launch(context, sign, type_camera)
    }
}
