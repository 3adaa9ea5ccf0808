/*
 * Contract for anything that supplies module service dependency entries.
 */
package com.lorvavik.component.module.dependency

interface IModuleServiceDependencies {
    fun getModuleServiceDependencies(): List<ModuleServiceDependencyEntity>
}
