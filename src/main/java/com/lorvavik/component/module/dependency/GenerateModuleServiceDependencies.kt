/*
 * Supplies a fixed list with one dependency entry, which links the OCR module service declaration
 * to its implementation, setting and feature classes.
 */
package com.lorvavik.component.module.dependency

class GenerateModuleServiceDependencies : IModuleServiceDependencies {
    override fun getModuleServiceDependencies(): List<ModuleServiceDependencyEntity> {
        val listOf = mutableListOf<ModuleServiceDependencyEntity>()
        // Arguments follow the entity's constructor order: declared, impl, settingImpl,
        // featureImpl.
        listOf.add(
            ModuleServiceDependencyEntity(
                com.lorvavik.jx.module.base.modules.OCRModuleService::class,
                com.lorvavik.jx.ocr.OCRModuleServiceImpl::class,
                com.lorvavik.jx.module.base.modules.OCRSettingImpl::class,
                com.lorvavik.jx.ocr.OCRFeatureImpl::class
            ))
        return listOf

    }
}
