/*
 * Single callback each phase visitor implements to act on one component.
 */
package com.lorvavik.jx.lib.baseutil.initialization

/**
 * desc : 访问者接口
 */
interface InitializationVisitor {
    fun visit(behave: InitializationBehave)
}
