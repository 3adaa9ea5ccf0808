/*
 * Describes a named cache kept in memory, on disk or in both, and hands out lazily created
 * archives from the CacheArchives instance bound to it. Each subclass calls init() from its own
 * init block, so a switchable scope forwards identifier changes to that CacheArchives. Identity is
 * the tag, name and scope string, so equal descriptions share one registry entry.
 */
package com.lorvavik.phone.common.kv

import androidx.lifecycle.Observer
import com.lorvavik.phone.common.kv.disk.DiskIO

sealed class Cache<ARCHIVES : CacheArchives>(
    private val tag: String,
    internal val name: String,
    internal val scope: CacheScope,
) {

    /**
     * For a Switchable scope this registers an observer that is never removed; each emitted
     * identifier triggers switch on this cache's archives, and switch ignores repeats.
     */
    protected fun init() {
        if (scope is CacheScope.Switchable) {
            scope.identifierObservable.observeForever(object : Observer<String> {
                override fun onChanged(identifier: String?) {
                    CacheArchives.obtain(this@Cache).switch(identifier)
                }
            })
        }
    }

    /**
     * The archive lookup is deferred until the delegate is first read.
     */
    inline fun <reified T : Any> archive(key: String, defaultValue: T): Lazy<IArchive<T>> = lazy {
        CacheArchives.obtain(this).obtainArchive(T::class.java, key, defaultValue)
    }

    override fun hashCode() = toString().hashCode()

    override fun equals(other: Any?) = if (other == null) {
        false
    } else if (other !is Cache<*>) {
        false
    } else {
        toString() == other.toString()
    }


    /**
     * For example, a Cache.Disk named "user" with Global scope gives "disk_user_global"; equals
     * and hashCode depend only on this string.
     */
    override fun toString() = "${tag}_${name}_${scope.name}"

    companion object {
        const val TAG_DISK = "disk"
        const val TAG_MEMORY = "memory"
        const val TAG_DOUBLE = "double"
    }

    class Memory(name: String, scope: CacheScope) : Cache<CacheArchives.Memory>(
        tag = TAG_MEMORY,
        name = name,
        scope = scope,
    ) {
        init {
            init()
        }
    }

    class Disk(
        name: String,
        scope: CacheScope,
        internal val diskIOFactory: DiskIO.Factory<*>,
    ) : Cache<CacheArchives.Disk>(
        tag = TAG_DISK,
        name = name,
        scope = scope
    ) {
        init {
            init()
        }
    }

    class Double(
        name: String,
        scope: CacheScope,
        diskIOFactory: DiskIO.Factory<*>,
    ) : Cache<CacheArchives.Double>(
        tag = TAG_DOUBLE,
        name = name,
        scope = scope
    ) {
        internal val memory = Memory(name, scope)
        internal val disk = Disk(name, scope, diskIOFactory)

        init {
            init()
        }
    }
}
