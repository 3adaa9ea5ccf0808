/*
 * Serializable extra with instruction picture and instruction IDs, plus a source marker that
 * defaults to OMS.
 */
package com.lorvavik.jx.module.base.ui.ext

import java.io.Serializable

/**
 * Classname MagicInstructionExtra
 */
class MagicInstructionExtra(
    val instructionPicID: Long,
    val instructionID: Long
) : Serializable {

    enum class From {
        SPACE,
        OMS
    }

    var from = From.OMS
}
