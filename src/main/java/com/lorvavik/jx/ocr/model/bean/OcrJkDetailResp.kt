/*
 * HttpBaseBean subclass carrying a nullable JkDetailData in its data field.
 */
package com.lorvavik.jx.ocr.model.bean

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean

class OcrJkDetailResp : HttpBaseBean() {
    var data: JkDetailData? = null
}
