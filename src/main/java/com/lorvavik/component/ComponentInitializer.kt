/*
 * Builds the global module service registry once, on a background thread. init() queues a task on
 * the single-thread executor. The task loads a generated dependency list by reflection, creates
 * each declared service together with its setting and feature objects, wires them into the
 * service's public fields and registers it. The finished provider is then published to
 * _internalModuleServiceProvider, whose getter blocks readers on _internalLock until init's
 * finally block sets the flag and calls notifyAll. init() itself returns before any of this work
 * is done.
 */
package com.lorvavik.component

import com.lorvavik.component._internalDefaultExecutor
import com.lorvavik.component._internalLock
import com.lorvavik.component.module.DefaultModuleServiceProviderImpl
import com.lorvavik.component.module.ModuleServiceProviderProxy
import com.lorvavik.component.module.dependency.IModuleServiceDependencies
import com.lorvavik.component.module._internalModuleServiceProvider
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

object ComponentInitializer {

    /**
     * Volatile so that the unlocked checks in init() see the true written under the lock by the
     * executor thread.
     */
    @Volatile
    private var initialized = false

    fun init(){
        // Cheap exit for repeated calls. A second call made before the first task finishes still
        // queues a task, and the checks below turn that task into a no-op.
        if(initialized){
            return
        }

        _internalDefaultExecutor.execute {
            if(initialized){
                return@execute
            }

            synchronized(_internalLock){
                if(!initialized){
                    try {
                        initModuleService()
                    } finally {
                        // Set in finally so that even when initModuleService throws, the flag is
                        // raised and blocked readers wake; in that case the provider stays null.
                        initialized = true
                        _internalLock.notifyAll()
                    }
                }
            }
        }
    }

    private fun initModuleService(){
        val start = System.currentTimeMillis()
        val moduleServiceProvider = ModuleServiceProviderProxy(DefaultModuleServiceProviderImpl)

        // Loaded by name and created with its no-argument constructor; a missing class throws
        // ClassNotFoundException and ends initialization.
        val moduleServiceDepsClass  = Class.forName("com.lorvavik.component.module.dependency.GenerateModuleServiceDependencies")
        if(!IModuleServiceDependencies::class.java.isAssignableFrom(moduleServiceDepsClass)){
            throw IllegalStateException("${moduleServiceDepsClass.canonicalName} 必须继承 ${IModuleServiceDependencies::class.java.canonicalName}")
        }

        val moduleServiceDeps = moduleServiceDepsClass.newInstance() as IModuleServiceDependencies

        for(moduleServiceDep in moduleServiceDeps.getModuleServiceDependencies()){
            val moduleServiceImpl = moduleServiceDep.impl.checkSingleEmptyConstructorAndGetInstance()
            if(!moduleServiceDep.declared.isInstance(moduleServiceImpl)){
                throw IllegalArgumentException("${moduleServiceDep.impl.qualifiedName} 必须继承 ${moduleServiceDep.declared.qualifiedName}")
            }

            val settingField = moduleServiceDep.impl.java.getField("setting")
            val settingClass = settingField.type
            val settingImpl = moduleServiceDep.settingImpl.checkSingleEmptyConstructorAndGetInstance()
            if(!settingClass.isInstance(settingImpl)){
                throw IllegalArgumentException("${moduleServiceDep.settingImpl.qualifiedName} 必须继承 ${settingClass.name}")
            }

            val featureField = moduleServiceDep.impl.java.getField("feature")
            val featureClass = featureField.type
            val featureImpl = moduleServiceDep.featureImpl.checkSingleEmptyConstructorAndGetInstance()
            if(!featureClass.isInstance(featureImpl)){
                throw IllegalArgumentException("${moduleServiceDep.featureImpl.qualifiedName} 必须继承 ${featureClass.name}")
            }

            settingField[moduleServiceImpl] = settingImpl
            featureField[moduleServiceImpl] = featureImpl

            moduleServiceProvider.registerModuleServiceImpl(moduleServiceDep.declared, moduleServiceImpl)
        }
        _internalModuleServiceProvider = moduleServiceProvider

        println("模块服务初始化时长：${System.currentTimeMillis() - start}")
    }

    private fun <T : Any> KClass<T>.checkSingleEmptyConstructorAndGetInstance(): T {
        return createInstance()
    }
}
