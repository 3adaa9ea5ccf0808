/*
 * Entry point for uploads: the reified type supplies the response Class that the entity later uses
 * to parse the body.
 */
package com.lorvavik.jx.lib.http

class OkayHttpFileUpload {

    /**
     * 文件上传流程
     * 首先提供上传文件的url，然后需要提供回传的json字段映射，请参考 [OkayHttpBaseResponse]
     *
     * 最后通知OkayHttpFileUploadEntity上传已经可以开始了
     */
    inline fun <reified T : OkayHttpBaseResponse> startWithUrl(url: String): OkayHttpFileUploadEntity<T> {
        return OkayHttpFileUploadEntity(url, T::class.java)
    }
}
