/*
 * Holds the archives for one cache by key and refreshes them when the identifier switches. The
 * companion keeps one instance per distinct cache, so archives obtained through equal caches share
 * state. The Disk variant also owns the DiskIO and replaces it on each switch, and readers wait
 * while the replacement happens.
 */
package com.lorvavik.phone.common.kv

import com.lorvavik.phone.common.kv.disk.DiskIO

@Suppress("UNCHECKED_CAST")
sealed class CacheArchives(
    private val cache: Cache<*>,
) {

    private var currentIdentifier: String? = null
    private val archives = mutableMapOf<String, Archive<*>>()
    private val archiveClasses = mutableMapOf<String, Class<*>>()

    fun <T> obtainArchive(clazz: Class<T>, key: String, defaultValue: T): Archive<T> {
        // A stored archive is reused only if it was created for the same class; asking for the
        // same key with another class builds a new archive and overwrites the entry.
        return (archives[key]?.takeIf { archiveClasses[key] == clazz } as? Archive<T>) ?: when (cache) {
            is Cache.Memory -> MemoryArchive(clazz, key, defaultValue)
            is Cache.Disk -> DiskArchive(cache, clazz, key, defaultValue)
            is Cache.Double -> DoubleArchive(cache, clazz, key, defaultValue)
        }.also {
            archives[key] = it
            archiveClasses[key] = clazz
        }
    }

    protected fun refresh() {
        archives.values.forEach {
            it.refresh()
        }
    }

    internal fun switch(identifier: String?) {
        // A repeated identifier does no work, and this includes null after null.
        if (currentIdentifier == identifier) return
        currentIdentifier = identifier
        this.onSwitch(identifier)
    }

    abstract fun onSwitch(identifier: String?)

    class Memory(cache: Cache.Memory) : CacheArchives(cache) {
        override fun onSwitch(identifier: String?) {
            this.refresh()
        }
    }

    class Disk(private val cache: Cache.Disk) : CacheArchives(cache) {
        @Volatile
        private var switching = false

        /**
         * Global scope opens storage under the global name at once; Switchable opens with a null
         * identifier until the first switch.
         */
        @Volatile
        private var diskIO = when (cache.scope) {
            is CacheScope.Global -> cache.diskIOFactory.create(cache, CacheScope.Global.name)
            is CacheScope.Switchable -> cache.diskIOFactory.create(cache, null)
        }
        private val readLock = java.lang.Object()

        fun <T> write(value: T, archive: Archive<T>) {
            diskIO.write(value, archive)
        }

        // While the disk IO is being replaced, readers wait for the new one
        fun <T> read(archive: Archive<T>) = if (switching) {
            synchronized(readLock) {
                while (switching) readLock.wait()
                diskIO.read(archive)
            }
        } else {
            diskIO.read(archive)
        }

        /**
         * Readers check switching before they take the lock, so the flag is set before the new
         * DiskIO is created and cleared afterwards, and then any waiters are woken. Refresh writes
         * each archive's value back through the new DiskIO, and only after that is the old one
         * destroyed.
         */
        override fun onSwitch(identifier: String?) {
            val oldDiskIO = diskIO
            switching = true
            diskIO = cache.diskIOFactory.create(cache, identifier)
            switching = false
            synchronized(readLock) {
                readLock.notifyAll()
            }
            this.refresh()
            oldDiskIO.onDestroy()
        }
    }

    class Double(cache: Cache.Double) : CacheArchives(cache) {
        override fun onSwitch(identifier: String?) {
            this.refresh()
        }
    }

    companion object {

        private val caches = mutableMapOf<Cache<out CacheArchives>, CacheArchives>()

        /**
         * Lookup uses the cache's string identity. A new instance is registered before it is
         * returned, and the result is cast to the caller's archives type.
         */
        fun <ARCHIVES : CacheArchives> obtain(cache: Cache<ARCHIVES>) =
            caches[cache].let {
                when (cache) {
                    is Cache.Memory -> {
                        it ?: Memory(cache).also {
                            caches[cache] = it
                        }
                    }
                    is Cache.Disk -> {
                        it ?: Disk(cache).also {
                            caches[cache] = it
                        }
                    }
                    is Cache.Double -> {
                        it ?: Double(cache).also {
                            caches[cache] = it
                        }
                    }
                }
            } as ARCHIVES
    }
}
