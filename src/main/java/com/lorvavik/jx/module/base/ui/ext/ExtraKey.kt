package com.lorvavik.jx.module.base.ui.ext

/**
 * @desc  通用activity extra key
 */
const val commonActExtraKey = "key_extra___"
