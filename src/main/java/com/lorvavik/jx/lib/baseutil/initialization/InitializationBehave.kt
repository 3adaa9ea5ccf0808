/*
 * Declares the three initialization phases a component can join. Each phase interface adds one
 * callback, and accept lets a visitor be handed the component.
 */
package com.lorvavik.jx.lib.baseutil.initialization

import android.content.Context

/**
 * desc : 初始化的职责行为
 */
interface InitializationBehave {

    // 接受访问者
    fun accept(visitor: InitializationVisitor)

    // 预初始化
    interface PreInit : InitializationBehave {
        fun preInit(context: Context)
    }

    // 认证成功后
    interface Authorize : InitializationBehave {
        fun authorize(context: Context, auth: Boolean)
    }

    // 初始化
    interface Init : InitializationBehave {
        fun init(context: Context)
    }

}
