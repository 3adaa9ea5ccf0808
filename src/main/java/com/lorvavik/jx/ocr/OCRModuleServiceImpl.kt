/*
 * Concrete OCRModuleService for this module, adding no members of its own.
 */
package com.lorvavik.jx.ocr

import com.lorvavik.jx.module.base.modules.OCRModuleService

class OCRModuleServiceImpl : OCRModuleService()
