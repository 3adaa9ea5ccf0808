/*
 * Serializable holder of four floats and an integer type, all zero by default.
 */
package com.lorvavik.jx.ocr.model.bean

import java.io.Serializable

class Rectangle: Serializable {
    var l: Float = 0f
    var t: Float = 0f
    var r: Float = 0f
    var b: Float = 0f
    var type: Int = 0
}
