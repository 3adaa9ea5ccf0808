package com.lorvavik.phone.bridge

interface IUploader {

    /**
     * 上传文件
     * @param filePath 文件绝对路径
     */
    fun uploadFile(filePath:String, listener:IUploadListener)

}
