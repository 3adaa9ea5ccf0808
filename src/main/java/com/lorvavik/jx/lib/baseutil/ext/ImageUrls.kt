/*
 * Builds Qiniu image URLs by appending key/value path segments under imageMogr2.
 */
package com.lorvavik.jx.lib.baseutil.ext

/** 拼接七牛云的参数, 如果第一次拼接 必然是添加 imageMogr2 */
fun String.appendQiNiuParamV2(key:String, value:String):String {
    val sb = StringBuilder(this)
    if (!this.contains("?")) {
        sb.append("?imageMogr2")
    }
    // Example: "a.jpg" with key "thumbnail" and value "100x" gives
    // "a.jpg?imageMogr2/thumbnail/100x"; a later call with "crop" and "50" appends "/crop/50".
    if (sb.last() == '/') {
        sb.append("$key/$value")
    } else {
        sb.append("/$key/$value")
    }
    return sb.toString()
}
