/*
 * Serializable extra that holds one required destination value from the To enum.
 */
package com.lorvavik.jx.module.base.ui.ext

import java.io.Serializable

/**
 * Classname MagicInstructionListExtra
 */
class MagicInstructionListExtra(
    val to: To
) : Serializable {
    enum class To : Serializable {
        JK,
        OMS,
        TASK
    }
}
