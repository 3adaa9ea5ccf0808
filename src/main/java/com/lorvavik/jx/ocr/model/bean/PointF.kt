package com.lorvavik.jx.ocr.model.bean

import java.io.Serializable

/**
 * A point of a photo's pointList, in the photo's pixels (the records' beans are Serializable,
 * which android.graphics.PointF is not).
 */
class PointF : Serializable {
    /**
     * The point starts at (0, 0). Set both fields after construction.
     */
    var x: Float = 0f
    var y: Float = 0f
}
