/*
 * Setting subclass with two URL properties, each stored under its own property name as the key.
 */
package com.lorvavik.jx.module.base.modules

import com.lorvavik.component.module.Setting

class OCRSettingImpl : Setting() {
    /**
     * When getString yields null, error() throws IllegalStateException, so the setter must run
     * before any read.
     */
    var fetchToggleUrl: String
        get() = getString(::fetchToggleUrl.name) ?: error("未设置")
        set(value) = putString(::fetchToggleUrl.name, value)

    var fetchNewTaskUrl: String
        get() = getString(::fetchNewTaskUrl.name) ?: error("未设置")
        set(value) = putString(::fetchNewTaskUrl.name, value)

}
