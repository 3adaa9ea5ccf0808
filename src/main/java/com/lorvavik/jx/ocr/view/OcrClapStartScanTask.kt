/*
 * Runs the OCR pipeline for one captured bitmap on a task: preprocess, upload, server scan, then
 * load the corrected image with Glide. Every stage writes into one shared Result and stops at the
 * first failure, which is passed to onResult. Before each stage the task compares its sequence
 * number with the fragment's scanSeq and quits silently when they differ, so a newer scan replaces
 * it. Network availability is also checked before each stage, and a missing connection is reported
 * as netFail.
 */
package com.lorvavik.jx.ocr.view

import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.lorvavik.jx.ocr.work.OcrTask
import com.lorvavik.phone.bridge.internal.isNetworkAvailable

import kotlin.jvm.internal.Ref

internal class OcrClapStartScanTask
internal constructor(private val owner: OcrClapFragment, private val seqRef: Ref.ObjectRef<Int?>, val onResult: (OcrClapFragment.Result) -> Unit, private val bitmap: Bitmap) :
        OcrTask() {
    override fun run() {
        OcrClapFragment.Result().also { result ->
            // startScan sets seq and the page's scanSeq under the lock
            synchronized(owner.lock) { result.seq = seqRef.element }
            // When this scan has been replaced, the task exits without calling onResult at all.
            if (seqRef.element != owner.scanSeq) return
            if (!isNetworkAvailable()) {
                result.netFail()
                onResult(result)
                return
            }
            // Preprocessing marks success or failure on result; isSuccess is then checked before
            // going on.
            owner.preProcessing(bitmap, result)
            if (!result.isSuccess) {
                onResult(result)
                return
            }
            if (seqRef.element != owner.scanSeq) return
            if (!isNetworkAvailable()) {
                result.netFail()
                onResult(result)
                return
            }
            // uploadBitmap and scanFromNet are extension members of the fragment, so they are
            // called inside with(owner).
            with(owner) { result.uploadBitmap() }
            if (!result.isSuccess) {
                onResult(result)
                return
            }
            if (seqRef.element != owner.scanSeq) return
            if (!isNetworkAvailable()) {
                result.netFail()
                onResult(result)
                return
            }
            with(owner) { result.scanFromNet() }
            if (!result.isSuccess) {
                onResult(result)
                return
            }
            if (seqRef.element != owner.scanSeq) return
            if (!isNetworkAvailable()) {
                result.netFail()
                onResult(result)
                return
            }
            // This last step is asynchronous. onResult is called later from the
            // OcrClapStartScanTarget callbacks, not from run.
            Glide.with(owner).asBitmap().load(result.scanData?.correctUrl)
                    .into(OcrClapStartScanTarget(this, result))
        }
    }

}
