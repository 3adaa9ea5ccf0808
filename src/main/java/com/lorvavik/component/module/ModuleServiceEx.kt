/*
 * Shorthands for fetching a registered service by its reified class and running blocks against its
 * setting or feature. Each lookup waits for initialization through moduleServiceProvider().
 */
package com.lorvavik.component.module

inline fun <reified MODULESERVICE : ModuleService<*, *>> moduleService(): MODULESERVICE{
    return moduleServiceProvider().getModuleServiceImpl(
        MODULESERVICE::class
    )
}

fun <SETTING : Setting> ModuleService<SETTING, *>.settingApply(block: SETTING.() -> Unit){
    // Throws UninitializedPropertyAccessException if setting was never assigned.
    setting.block()
}

fun <SETTING : Setting, T> ModuleService<SETTING, *>.settingUse(block: SETTING.() -> T): T{
    return setting.block()
}

fun <FEATURE : Feature> ModuleService<*, FEATURE>.featureRun(block: FEATURE.() -> Unit){
    feature.block()
}

inline fun <reified MODULESERVICE : ModuleService<*, *>> moduleService(block : MODULESERVICE.() -> Unit){
    return moduleServiceProvider().getModuleServiceImpl(
        MODULESERVICE::class
    ).block()
}
