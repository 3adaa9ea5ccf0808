/*
 * Visitor for the pre-init phase: calls preInit with its stored context only on PreInit components
 * and skips others.
 */
package com.lorvavik.jx.lib.baseutil.initialization

import android.content.Context

/**
 * desc : 预初始化
 */
class InitializationForPreInit(val context: Context) : InitializationVisitor {
    override fun visit(behave: InitializationBehave) {
        if (behave is InitializationBehave.PreInit) {
            behave.preInit(context)
        }
    }
}
