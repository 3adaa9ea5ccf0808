/*
 * Upload callbacks that finish a waiting upload step. Each terminal event updates the shared
 * Result under the fragment's lock and calls notifyAll, so a thread waiting on that lock can
 * continue. On success the temporary bitmap file is deleted and the URL is recorded.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.phone.bridge.IUploadListener

import java.io.File

class OcrClapUploadListener internal constructor(private val bitmapFile: File, private val owner: OcrClapFragment, private val result:
OcrClapFragment.Result) : IUploadListener {
    override fun onSuccess(url: String) {
        synchronized(owner.lock) {
            bitmapFile.delete()
            result.imageUrl = url
            result.success()
            owner.lock.notifyAll()
        }
    }

    /**
     * Start and progress take no action, because only the terminal events change the result or
     * wake the waiter.
     */
    override fun onStart() {

    }

    override fun onProgress(loaded: Double) {
    }

    override fun onError(errorCode: Int, msg: String?): Boolean {
        synchronized(owner.lock) {
            // A failed upload is recorded as netFail, whatever the errorCode or message.
            result.netFail()
            owner.lock.notifyAll()
        }
        return true
    }

    override fun onCancel() {
        synchronized(owner.lock) {
            // Cancellation also wakes the waiter, so it is not left blocked on the lock.
            result.cancel()
            owner.lock.notifyAll()
        }
    }

}
