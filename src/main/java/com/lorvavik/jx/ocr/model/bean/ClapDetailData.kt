/*
 * Serializable record for one photo's details: id, status and failure text, image URLs, coordinate
 * and rectangle lists, creation time and analysis items.
 */
package com.lorvavik.jx.ocr.model.bean

import java.io.Serializable

class ClapDetailData: Serializable {
    @JvmField
    var photoId: Long? = null
    var keyNum: Int = 0
    @JvmField
    var status: Int = 0
    var failReason: String? = null
    var questionNum: Int = 0
    @JvmField
    var photoUrl: String? = null
    @JvmField
    var photoThumbnail: String? = null
    var pointList: ArrayList<PointF>? = null
    var rectangularList: ArrayList<Rectangle>? = null
    var createAt: Long = 0
    var knowLedgeDegree: ArrayList<OcrJkAnalyseResultResp.Item>? = null
}
