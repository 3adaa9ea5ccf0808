/*
 * Mirrors a memory archive with a disk archive under the same key: reads and observers use memory,
 * and writes go to both.
 */
package com.lorvavik.phone.common.kv

class DoubleArchive<T>(
    cache: Cache.Double,
    clazz: Class<T>,
    key: String,
    defaultValue: T,
) : Archive<T>(clazz, key, defaultValue) {

    private val memoryArchive: Archive<T> =
        CacheArchives.obtain(cache.memory).obtainArchive(clazz, key, defaultValue)
    private val diskArchive: Archive<T> =
        CacheArchives.obtain(cache.disk).obtainArchive(clazz, key, defaultValue)

    override fun refresh() {
        this.memoryArchive.value = this.diskArchive.value
    }

    override val observable by memoryArchive::observable

    override var value: T
        get() = this.memoryArchive.value
        set(value) {
            this.memoryArchive.value = value
            this.diskArchive.value = value
        }


    /**
     * Loads the disk value into memory at construction; both member archives are ready because
     * property initializers run before this block.
     */
    init {
        this.refresh()
    }
}
