/*
 * Builds a multipart POST body of the given MediaType from upload entries and string fields. File
 * parts are added before field parts, and with neither set no body is built.
 */
package com.lorvavik.jx.lib.http.core

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class HttpMultipartPost(baseInfo: HttpRequestBase, private val type: MediaType) : HttpRequestAble(baseInfo) {
    private var files: List<UploadFileInfo>? = null
    private var params: HttpStringMap? = null

    fun params(params: HttpStringMap): HttpMultipartPost {
        this.params = params
        return this
    }

    fun files(files: List<UploadFileInfo>): HttpMultipartPost {
        this.files = files
        return this
    }

    override fun getRequestBody(): RequestBody? {
        if (files.isNullOrEmpty() && params.isNullOrEmpty()) {
            return null
        }
        val mbd = MultipartBody.Builder().setType(type)
        files?.let { fs ->
            for (file in fs) {
                // In-memory bytes take precedence over the file
                val body = file.bytes?.toRequestBody() ?: file.file!!.asRequestBody()
                // key must be non-null and fileName is passed as it is. An entry with neither
                // bytes nor file throws at file!! above.
                mbd.addFormDataPart(file.key!!, file.fileName, body)
            }
        }
        params?.let { p ->
            for ((k, v) in p) {
                // Each map entry becomes a plain form-data part with no filename.
                mbd.addFormDataPart(k, v)
            }
        }
        return mbd.build()
    }

    override fun getMethod(): String {
        return "POST"
    }
}
