/*
 * Glide target for the last scan step. On success it stores the loaded bitmap in the result; on
 * failure it marks an image failure. Either way it passes the result to the task's onResult.
 */
package com.lorvavik.jx.ocr.view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class OcrClapStartScanTarget internal constructor(private val outer: OcrClapStartScanTask, private val result: OcrClapFragment.Result) :
        SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        result.bitmap = resource
        outer.onResult(result)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        result.imageFail()
        outer.onResult(result)
    }

}
