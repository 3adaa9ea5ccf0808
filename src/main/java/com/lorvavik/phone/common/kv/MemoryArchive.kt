/*
 * Archive held only in memory; refresh, run on an identifier switch, resets it to the default
 * value and notifies observers.
 */
package com.lorvavik.phone.common.kv

class MemoryArchive<T>(
    clazz: Class<T>,
    key: String,
    defaultValue: T,
) : Archive<T>(clazz, key, defaultValue) {
    override fun refresh() {
        this.value = defaultValue
    }

    override var value = defaultValue
        set(value) {
            field = value
            this.notifyObservable()
        }

}
