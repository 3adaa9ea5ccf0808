package com.lorvavik.jx.lib.http

/**
 * Entry of a POST: every form gives an [OkayHttpPostEntity] (`OkayHttpPost<T>(url)`,
 * `OkayHttpPost().url<T>(url)`, `OkayHttpPost(url).setKClass<T>()`, `entity(url, type)` ...).
 */
class OkayHttpPost(val url: String) {
    constructor() : this("")

    /*入口API 请传入url 以及目标实体类(自定义 实现OkayHttpBaseResponse接口 复用meta体  如OkayHttpMeta)*/
    inline fun <reified T : OkayHttpBaseResponse> startWithUrl(url: String): OkayHttpPostEntity<T> = OkayHttpPostEntity(url, T::class.java)

    inline fun <reified T : OkayHttpBaseResponse> url(url: String) = startWithUrl<T>(url)

    /** the bean type follows with setResponseType */
    @JvmName("urlOfBaseResponse")
    fun url(url: String) = entity(url, OkayHttpBaseResponse::class.java)

    inline fun <reified T : OkayHttpBaseResponse> setKClass() = startWithUrl<T>(url)

    fun <T : OkayHttpBaseResponse> entity(url: String, type: Class<T>) = OkayHttpPostEntity(url, type)

    fun <T : OkayHttpBaseResponse> postEntity(url: String, type: Class<T>) = entity(url, type)

    fun <T : OkayHttpBaseResponse> particular(entity: OkayHttpPostEntity<T>) = entity

    fun post(entity: OkayHttpPostEntity<*>) = entity.request()

    fun doPost(entity: OkayHttpPostEntity<*>) = entity.request()

    /** builds the entity in [block] and sends it */
    fun <T : OkayHttpBaseResponse> requestLifecycle(url: String, type: Class<T>, block: OkayHttpPostEntity<T>.() -> Unit) =
        entity(url, type).apply(block).request()
}

inline fun <reified T : OkayHttpBaseResponse> OkayHttpPost(url: String) = OkayHttpPost().startWithUrl<T>(url)

/** `OkayHttpPost<T>().requestLifecycle(url, type) { ... }` */
fun <T : OkayHttpBaseResponse> OkayHttpPost(): OkayHttpPost = OkayHttpPost()
