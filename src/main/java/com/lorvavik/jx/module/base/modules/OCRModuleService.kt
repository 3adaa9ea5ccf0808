/*
 * Abstract module service that uses OCRSettingImpl as its setting type and OCRFeature as its
 * feature type.
 */
package com.lorvavik.jx.module.base.modules

import com.lorvavik.component.module.ModuleService

abstract class OCRModuleService : ModuleService<
        OCRSettingImpl
        , OCRFeature>()
