package com.lorvavik.jx.lib.http

class OkayHttpPost {
    /*入口API 请传入url 以及目标实体类(自定义 实现OkayHttpBaseResponse接口 复用meta体  如OkayHttpMeta)*/
    inline fun <reified T : OkayHttpBaseResponse> startWithUrl(url: String): OkayHttpPostEntity<T> = OkayHttpPostEntity(url, T::class.java)

}
