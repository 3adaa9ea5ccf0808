/*
 * Declares upload callbacks: start, fractional progress from 0 to 1.0, success with the remote
 * URL, error with a code and message, and cancel.
 */
package com.lorvavik.magic.sdk

interface IUploadListener {

    /**
     * 上传进度 (0-1.0)
     * 用于更新进度条等逻辑
     */
    fun onProgress(progress: Double)

    /**
     * 上传成功回调【上传成功，回调参数为文件的远程url】
     */
    fun onSuccess(url: String)

    /**
     * 上传失败回调
     */
    fun onError(code: Int, msg: String): Boolean

    /**
     * 发起请求
     */
    fun onStart()

    /**
     * 取消请求
     */
    fun onCancel()
}
