/*
 * Singleton coordinator that keeps registered components and runs one phase at a time across them.
 * initFirst must run before any phase method or isAuth, since it creates the three lateinit
 * visitors. Each phase method filters the set by its phase interface and passes every match to
 * that phase's visitor. The context argument of the phase methods goes unused, because the
 * visitors carry the context given to initFirst.
 */
package com.lorvavik.jx.lib.baseutil.initialization

import android.content.Context

/**
 * desc : 初始化指挥家
 */
object InitializationInstructor : InitializationBehave.PreInit,
    InitializationBehave.Authorize,
    InitializationBehave.Init {

    val isAuth: Boolean get() = authorizeVisitor.auth

    private lateinit var preInitVisitor: InitializationForPreInit
    private lateinit var authorizeVisitor: InitializationForAuthorize
    private lateinit var initVisitor: InitializationForInit

    /**
     * A set, so adding the same component twice registers it once; iteration order is not the
     * order of adding.
     */
    private val components = HashSet<InitializationBehave>()

    fun initFirst(context: Context) {
        preInitVisitor = InitializationForPreInit(context)
        authorizeVisitor = InitializationForAuthorize(context)
        initVisitor = InitializationForInit(context)
    }

    // 提供给调用方使用的添加接口
    fun addComponent(component: InitializationBehave) {
        components.add(component)
    }

    /**
     * 预初始化
     */
    override fun preInit(context: Context) {
        components.filterIsInstance<InitializationBehave.PreInit>()
            .forEach(preInitVisitor::visit)
    }

    /**
     * 认证成功后
     */
    override fun authorize(context: Context, auth: Boolean) {
        // Stored before the pass so every Authorize component gets this value and isAuth reports
        // it afterwards.
        authorizeVisitor.auth = auth
        components.filterIsInstance<InitializationBehave.Authorize>()
            .forEach(authorizeVisitor::visit)
    }

    /**
     * 初始化
     */
    override fun init(context: Context) {
        components.filterIsInstance<InitializationBehave.Init>()
            .forEach(initVisitor::visit)
    }

    override fun accept(visitor: InitializationVisitor) {
        visitor.visit(this)
    }
}
