/*
 * Entry point for GET requests; it turns the reified response type into the Class the entity
 * receives.
 */
package com.lorvavik.jx.lib.http

object OkayHttpGet {

    /**
     * 标准GET请求编写流程
     * 首先提供请求的url，然后需要提供回传的json字段映射，请参考 [OkayHttpBaseResponse]
     */
    inline fun <reified T : OkayHttpBaseResponse> startWithUrl(url: String): OkayHttpGetEntity<T> {
        return OkayHttpGetEntity(url, T::class.java)
    }
}
