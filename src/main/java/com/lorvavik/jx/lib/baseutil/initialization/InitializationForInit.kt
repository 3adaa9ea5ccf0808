/*
 * Visitor for the normal init phase: calls init with its stored context only on Init components
 * and skips others.
 */
package com.lorvavik.jx.lib.baseutil.initialization

import android.content.Context

/**
 * desc : 正常初始化
 */
class InitializationForInit(val context: Context) : InitializationVisitor {
    override fun visit(behave: InitializationBehave) {
        if (behave is InitializationBehave.Init) {
            behave.init(context)
        }
    }
}
