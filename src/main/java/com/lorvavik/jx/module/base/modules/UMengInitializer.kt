/*
 * Runs UMengInterface.init() once, when this object is first accessed.
 */
package com.lorvavik.jx.module.base.modules

import com.lorvavik.jx.student.umeng.UMengInterface

object UMengInitializer {
    init {
        UMengInterface.init()
    }
}
