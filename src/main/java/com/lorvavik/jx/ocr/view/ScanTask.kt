/*
 * Runs one scan as a background task in four steps: preprocess the bitmap, upload it, ask the
 * server to recognise it, then load the corrected image with Glide. Each step writes into one
 * shared Result, and a failed step sends that Result to onResult at once. Before each later step,
 * the task stops silently if the page's scanSeq no longer matches this task's seq. It reports a
 * network failure if no network is available. On the success path, the final delivery comes from
 * Glide's callbacks, not from run itself.
 */
package com.lorvavik.jx.ocr.view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorvavik.jx.ocr.work.OcrTask
import com.lorvavik.phone.bridge.internal.isNetworkAvailable

import kotlin.jvm.internal.Ref

internal class ScanTask(
    private val fragment: OcrJkInstructionFragment,
    private val seqRef: Ref.ObjectRef<Int>,
    private val onResult: (OcrJkInstructionFragment.Result) -> Unit,
    private val bitmap: Bitmap
) : OcrTask() {
    override fun run() {
        val result = OcrJkInstructionFragment.Result()
        // startScan sets seq and the page's scanSeq under the lock
        synchronized(fragment.lock) { result.seq = seqRef.element }
        // Returning without calling onResult means a superseded scan sends nothing to the page.
        if (seqRef.element != fragment.scanSeq) return
        if (!isNetworkAvailable()) {
            result.netFail()
            onResult(result)
            return
        }

        // 1. pre processing
        fragment.preProcessing(bitmap, result)
        // preProcessing, uploadBitmap and scanFromNet report their outcome through
        // result.isSuccess, not through a return value.
        if (!result.isSuccess) {
            onResult(result)
            return
        }

        if (seqRef.element != fragment.scanSeq) return
        if (!isNetworkAvailable()) {
            result.netFail()
            onResult(result)
            return
        }

        // 2. upload image
        fragment.uploadBitmap(result)
        if (!result.isSuccess) {
            onResult(result)
            return
        }

        if (seqRef.element != fragment.scanSeq) return
        if (!isNetworkAvailable()) {
            result.netFail()
            onResult(result)
            return
        }

        // 3. scan from internet
        fragment.scanFromNet(result)
        if (!result.isSuccess) {
            onResult(result)
            return
        }

        // This is the last seq and network check, because the Glide load below runs outside this
        // sequence of checks.
        if (seqRef.element != fragment.scanSeq) return
        if (!isNetworkAvailable()) {
            result.netFail()
            onResult(result)
            return
        }

        // 4. get corrected image
        Glide.with(fragment)
            .asBitmap()
            .load(result.scanData?.correctUrl)
            .into(object : SimpleTarget<Bitmap>() {
                // The corrected bitmap is stored on the result before it is delivered, so the
                // receiver gets the server-corrected image.
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    result.bitmap = resource
                    onResult(result)
                }

                // A failed download of the corrected image is reported through imageFail,
                // separately from the network failures above.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    result.imageFail()
                    onResult(result)
                }
            })
    }
}
