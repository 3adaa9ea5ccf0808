/*
 * Holds a nullable integer ecode and a nullable emsg, both unset by default.
 */
package com.lorvavik.jx.ocr.model.bean

class OcrOkayHttpMeta {
    var ecode: Int? = null
    var emsg: String? = null
}
