/*
 * Contract for saving and loading Archive-described values on disk, plus a factory that builds one
 * instance per disk cache and identifier.
 */
package com.lorvavik.phone.common.kv.disk

import com.lorvavik.phone.common.kv.Archive
import com.lorvavik.phone.common.kv.Cache

/**
 * 磁盘输入输出
 */
interface DiskIO<Disk> {

    fun <T> write(value: T, archive: Archive<T>)

    fun <T> read(archive: Archive<T>): T

    fun onDestroy()

    interface Factory<Disk> {

        fun create(cache: Cache.Disk, identifier: String?): DiskIO<Disk>
    }
}
