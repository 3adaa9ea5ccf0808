/*
 * Base class for parsed response models; upload code reads meta's ecode and emsg to decide
 * success.
 */
package com.lorvavik.jx.lib.http

/**
 * 接口返回数据
 */
open class OkayHttpBaseResponse {
    var meta: OkayHttpMeta? = null
}
