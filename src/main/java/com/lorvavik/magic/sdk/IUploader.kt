/*
 * Declares uploading one file by local path, with results reported through an IUploadListener.
 */
package com.lorvavik.magic.sdk

interface IUploader {
    /**
     * 上传指定的文件
     */
    fun uploadFile(filePath: String, listener: IUploadListener)
}
