package com.lorvavik.component.module.dependency

import com.lorvavik.component.module.Feature
import com.lorvavik.component.module.ModuleService
import com.lorvavik.component.module.Setting
import kotlin.reflect.KClass

/**
 * @param declared connect module service and interface.
 * ```kotlin
 *  abstract class OCRModuleService : ModuleService<OCRSettingImpl, OCRFeature>()
 * ```
 * @param impl module service implementation
 *
 * @param settingImpl module service setting implementation
 *
 * @param featureImpl module service feature implementation
 */
data class ModuleServiceDependencyEntity(
    val declared: KClass<out ModuleService<*, *>>,
    val impl: KClass<out ModuleService<*, *>>,
    val settingImpl: KClass<out Setting>,
    val featureImpl: KClass<out Feature>
)
