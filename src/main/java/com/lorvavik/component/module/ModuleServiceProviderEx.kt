/*
 * Blocking access to the published provider; throws NullPointerException when initialization
 * failed to set it.
 */
package com.lorvavik.component.module

fun moduleServiceProvider() : ModuleServiceProvider{
    return _internalModuleServiceProvider!!
}

inline fun moduleServiceProvider(block : ModuleServiceProvider.() -> Unit){
    return moduleServiceProvider().block()
}
