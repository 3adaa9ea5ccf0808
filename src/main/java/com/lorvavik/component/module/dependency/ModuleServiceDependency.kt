package com.lorvavik.component.module.dependency

import com.lorvavik.component.module.Feature
import com.lorvavik.component.module.ModuleService
import com.lorvavik.component.module.Setting
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

/**
 * 这个注解仅用于编译时生成依赖关系。
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ModuleServiceDependency(
    val declared: KClass<out ModuleService<*, *>>,
    val featureImpl: KClass<out Feature>,
    val settingImpl: KClass<out Setting>
)
