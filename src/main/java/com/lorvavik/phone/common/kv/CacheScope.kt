/*
 * Global uses one fixed storage; Switchable follows an observed identifier.
 */
package com.lorvavik.phone.common.kv

import androidx.lifecycle.LiveData

sealed class CacheScope(internal val name: String) {
    object Global : CacheScope("global")
    class Switchable(val identifierObservable: LiveData<String>) : CacheScope("switchable")
}
