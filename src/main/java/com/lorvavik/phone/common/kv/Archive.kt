/*
 * Base for keyed archives with a default value: the LiveData is built lazily on first access, and
 * notifyObservable posts new values only after that has happened.
 */
package com.lorvavik.phone.common.kv

import androidx.lifecycle.LiveData

abstract class Archive<T>(
    val clazz: Class<T>,
    val key: String,
    val defaultValue: T,
) :
    IArchive<T> {
    override val observable: LiveData<T> by lazy {
        observed = true
        ArchiveValueLiveData(value)
    }
    private var observed = false

    protected fun notifyObservable(newValue: T = value) {
        if (observed) {
            (observable as ArchiveValueLiveData).postValue(newValue)
        }
    }

    abstract fun refresh()
}
