/*
 * Wraps another provider and forwards both register and lookup calls to it unchanged;
 * ComponentInitializer wraps the default singleton in one before publishing it.
 */
package com.lorvavik.component.module

import kotlin.reflect.KClass

class ModuleServiceProviderProxy(private val impl : ModuleServiceProvider) : ModuleServiceProvider{
    override fun <MODULESERVICE : ModuleService<*, *>> getModuleServiceImpl(moduleKClass: KClass<MODULESERVICE>): MODULESERVICE {
        return impl.getModuleServiceImpl(moduleKClass)
    }

    override fun registerModuleServiceImpl(moduleServiceKClass: KClass<out ModuleService<*, *>>, moduleServiceImpl: ModuleService<*, *>) {
        impl.registerModuleServiceImpl(moduleServiceKClass, moduleServiceImpl)
    }
}
