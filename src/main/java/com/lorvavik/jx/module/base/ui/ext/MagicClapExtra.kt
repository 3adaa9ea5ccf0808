package com.lorvavik.jx.module.base.ui.ext

import java.io.Serializable

/**
 * Classname MagicClapExtra
 */
class MagicClapExtra(
    val clapPicID: Long
) : Serializable
