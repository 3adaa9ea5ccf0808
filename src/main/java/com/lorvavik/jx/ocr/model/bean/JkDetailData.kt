/*
 * Pairs an optional title with an optional list of JkDetailItem entries.
 */
package com.lorvavik.jx.ocr.model.bean

class JkDetailData {
    var title: String? = null
    var list: List<JkDetailItem>? = null
}
