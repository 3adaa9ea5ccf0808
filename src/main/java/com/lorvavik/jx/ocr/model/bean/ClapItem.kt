/*
 * Serializable record of an id, a name and two degree strings.
 */
package com.lorvavik.jx.ocr.model.bean

import java.io.Serializable

class ClapItem: Serializable {
    var kId: Long = 0
    var kName: String? = null
    var kDegree: String? = null
    var kDegreeName: String? = null
}
