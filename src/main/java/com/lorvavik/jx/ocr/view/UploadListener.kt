/*
 * Receives upload callbacks and writes the outcome into a shared Result while holding the
 * fragment's lock, then wakes threads waiting on that lock with notifyAll. Success stores the
 * uploaded url, and error or cancel marks the result.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.phone.bridge.IUploadListener

import java.io.File

internal class UploadListener(
    private val bitmapFile: File,
    private val fragment: OcrJkInstructionFragment,
    private val result: OcrJkInstructionFragment.Result
) : IUploadListener {
    override fun onStart() {
    }

    override fun onSuccess(url: String) {
        synchronized(fragment.lock) {
            // The local file is deleted only on success; the error and cancel paths leave it on
            // disk.
            bitmapFile.delete()
            result.imageUrl = url
            result.success()
            fragment.lock.notifyAll()
        }
    }

    override fun onProgress(progress: Double) {
    }

    override fun onError(code: Int, message: String?): Boolean {
        synchronized(fragment.lock) {
            result.netFail()
            fragment.lock.notifyAll()
        }
        return true
    }

    override fun onCancel() {
        synchronized(fragment.lock) {
            result.cancel()
            fragment.lock.notifyAll()
        }
    }
}
