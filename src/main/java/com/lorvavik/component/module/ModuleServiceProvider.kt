/*
 * Defines the register and lookup contract and the published provider slot that
 * ComponentInitializer fills.
 */
package com.lorvavik.component.module

import com.lorvavik.component._internalLock
import kotlin.reflect.KClass

interface ModuleServiceProvider{
    fun <MODULESERVICE : ModuleService<*, *>> getModuleServiceImpl(moduleKClass: KClass<MODULESERVICE>) : MODULESERVICE
    fun registerModuleServiceImpl(moduleServiceKClass:KClass<out ModuleService<*, *>>, moduleServiceImpl: ModuleService<*, *>)
}

// Blocks readers until initialization has published the provider
@Volatile
internal var _internalModuleServiceProvider: ModuleServiceProvider? = null
    get() {
        if(field != null){
            return field
        }else{
            synchronized(_internalLock){
                // Rechecked under the lock that initialization holds while assigning and
                // notifying, so its notifyAll cannot slip in between the check and the wait;
                // without init() this never returns.
                if(field == null){
                    _internalLock.wait()
                }
            }
            return field
        }
    }
