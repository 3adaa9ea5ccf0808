/*
 * Forwards file uploads from the IUploader interface to the shared storage client. The public
 * uploadFile wraps an IUploadListener in an UploadCallback, and the private overload builds the
 * request. That request carries the current user's headers and is tagged with the file path, which
 * is the key cancelUpLoad must use. Failure codes are checked for session handling before the
 * listener hears of the error.
 */
package com.lorvavik.jx.module.base.bridge

import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.OKLogout
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.phone.bridge.IUploadListener
import com.lorvavik.phone.bridge.IUploader
import com.lorvavik.sdk.smartstorage.OkaySmartStorageClient
import com.lorvavik.sdk.smartstorage.callback.UploadCallback
import com.lorvavik.sdk.smartstorage.model.OSSCResult
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest

class UploaderBridge : IUploader {
    private var uploadInstance: OkaySmartStorageClient = OkaySmartStorageClient.getInstance()
    private fun uploadFile(filePath: String, uploadCallback: UploadCallback<OSSCResult>) {
        // The headers are read from OKUser on every call, so each upload uses the credentials
        // current at that moment; a null uid or token is sent as an empty string.
        val headers = mutableMapOf<String, String>().apply {
            put("uid", OKUser.uid ?: "")
            put("studentId", OKUser.uid ?: "")
            put("token", OKUser.token ?: "")
            put("role", "2")
        }
        val request = OkayUploadRequest.Builder()
            .baseUrl(OkayUrls.uploadFileHost)
            .addHeaders(headers)
            .addCode(-1)
            .addUploadCallback(uploadCallback)
            .mode(false)
            .tag(filePath)
            .addPath(filePath)
            .build()
        uploadInstance.uploadFile(request)
    }

    /**
     * 取消上传
     * @param filePath 必须是上传前传进来的文件路径，否则无法取消
     */
    fun cancelUpLoad(filePath: String) {
        uploadInstance.cancelRequest(filePath)
    }

    /**
     * 取消全部上传
     */
    fun cancelAll() {
        uploadInstance.cancelAll()
    }

    override fun uploadFile(filePath: String, listener: IUploadListener) {
        uploadFile(filePath, object : UploadCallback<OSSCResult> {
            override fun onStart(path: String?) {
                listener.onStart()
            }

            override fun onProgress(result: OSSCResult?, progress: Double) {
                listener.onProgress(progress)
            }

            // Only the first result's URL is reported, so the list is expected to hold at least
            // one entry.
            override fun onSuccess(list: MutableList<OSSCResult>) {
                listener.onSuccess(list[0].fileUrl)
            }

            override fun onFailure(list: MutableList<OSSCResult>) {
                val result = list[0]
                // The session codes are handled before listener.onError runs; any other code
                // reaches the listener with no extra step.
                when (result.statusCode) {
                    70005, 240002 -> OKLogout.handleTokenInvalid(null)
                    70004, 240004 -> OKLogout.handleAccountDisplacement(null)
                }
                listener.onError(result.statusCode, result.error)
            }

            override fun onCancel() {
                listener.onCancel()
            }
        })
    }
}
