package com.lorvavik.phone.bridge

interface IUploadListener {

    fun onStart()

    /**
     * @param progress 当前文件上传的进度(0~1)
     */
    fun onProgress(progress: Double)

    /**
     * @param url 此次上传文件的url
     */
    fun onSuccess(url:String)

    /**
     * The return value tells whether the listener has handled the error itself.
     */
    fun onError(code: Int, msg: String?): Boolean

    fun onCancel()
}
