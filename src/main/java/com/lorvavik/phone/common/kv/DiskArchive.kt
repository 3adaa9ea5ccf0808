/*
 * Archive whose value is read from and written to the cache's disk storage on every access;
 * refresh writes the current value back and notifies observers.
 */
package com.lorvavik.phone.common.kv

class DiskArchive<T>(cache: Cache.Disk, clazz: Class<T>, key: String, defaultValue: T) :
    Archive<T>(clazz, key, defaultValue) {

    private val archives = CacheArchives.obtain(cache)

    override fun refresh() {
        this.value = this.value
    }

    override var value: T
        get() = this.archives.read(this)
        set(value) {
            this.archives.write(value, this)
            this.notifyObservable(value)
        }
}
