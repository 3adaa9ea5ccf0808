/*
 * Declares a factory that returns a new IUploader for file uploads.
 */
package com.lorvavik.magic.sdk

interface IUploaderFactory {

    /**
     * 生产一个新的文件上传器
     */
    fun newUploader(): IUploader
}
