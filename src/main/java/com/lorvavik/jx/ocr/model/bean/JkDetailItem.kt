/*
 * Serializable per-photo entry: id, integer status, failure text, image URLs, and nullable PointF
 * and Rectangle lists.
 */
package com.lorvavik.jx.ocr.model.bean

import java.io.Serializable

class JkDetailItem : Serializable {
    var photoId: Long? = null
    var status: Int = 0
    var failReason: String? = null
    var photoUrl: String? = null
    var photoThumbnail: String? = null
    var pointList: ArrayList<PointF>? = null
    var rectangularList: ArrayList<Rectangle>? = null
}
