/*
 * Supplies an IUploader, which uploads one file and reports through an IUploadListener.
 */
package com.lorvavik.phone.bridge

interface IUploaderFactory {

    fun newUploader():IUploader
}
