/*
 * Sends one file to the upload host through a shared storage client, attaching the current user's
 * credentials as headers, and cancels uploads either by file path or all at once.
 */
package com.lorvavik.jx.ocr.uploader

import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.sdk.smartstorage.OkaySmartStorageClient
import com.lorvavik.sdk.smartstorage.callback.UploadCallback
import com.lorvavik.sdk.smartstorage.model.OSSCResult
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest

object UpLoader {

    private var uploadInstance: OkaySmartStorageClient = OkaySmartStorageClient.getInstance()

    fun uploadFile(filePath: String, uploadCallback: UploadCallback<OSSCResult>) {
        val headers = HashMap<String, String>()
        // A missing uid or token is sent as an empty string rather than leaving the header out.
        headers["uid"] = OKUser.getUid() ?: ""
        headers["token"] = OKUser.getToken() ?: ""
        headers["role"] = "2"
        val build = OkayUploadRequest.Builder()
            .baseUrl(OkayUrls.uploadFileHost)
            .addHeaders(headers)
            .addCode(-1)
            .addUploadCallback(uploadCallback)
            .mode(false)
            .tag(filePath)
            .addPath(filePath)
            .build()
        uploadInstance.uploadFile(build)
    }

    /**
     * Cancels by the file path that uploadFile set as the request tag, so callers must pass the
     * same path string.
     */
    fun cancelUpLoad(filePath: String) {
        uploadInstance.cancelRequest(filePath)
    }

    fun cancelAll() {
        uploadInstance.cancelAll()
    }

}
