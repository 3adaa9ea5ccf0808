/*
 * Holds the process-wide map from each declared service class to its single instance, with
 * registration and lookup both guarded by sLock.
 */
package com.lorvavik.component.module

import kotlin.reflect.KClass

internal object DefaultModuleServiceProviderImpl : ModuleServiceProvider{
    private val sLock = Any()
    private val moduleServices = HashMap<KClass<out ModuleService<*, *>>, ModuleService<*, *>>()

    override fun registerModuleServiceImpl(moduleServiceKClass:KClass<out ModuleService<*, *>>, moduleServiceImpl: ModuleService<*, *>) {
        if(!moduleServiceKClass.isInstance(moduleServiceImpl)){
            throw IllegalStateException("类型不匹配，请检查${moduleServiceKClass.qualifiedName} ${moduleServiceImpl::class.qualifiedName}")
        }
        synchronized(sLock){
            // Each declared class can be registered once; a second registration throws instead of
            // replacing the first instance.
            if(moduleServices[moduleServiceKClass] != null){
                throw IllegalStateException("已经注册过${moduleServiceKClass.qualifiedName}")
            }
            moduleServices[moduleServiceKClass] = moduleServiceImpl
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <MODULESERVICE : ModuleService<*, *>> getModuleServiceImpl(moduleKClass: KClass<MODULESERVICE>): MODULESERVICE {
        synchronized(sLock){
            // Lookup is by exact KClass, so asking for a subclass or supertype of the registered
            // key finds nothing and throws below.
            moduleServices[moduleKClass]?.let {
                return it as MODULESERVICE
            }
        }
        throw IllegalStateException("请先register${moduleKClass.qualifiedName}")
    }
}
