/*
 * Converts values between an in-memory type and a disk representation; the factory picks a read or
 * write converter from a reflected Type.
 */
package com.lorvavik.phone.common.kv.disk

import java.lang.reflect.Type

/**
 * 磁盘数据类型转换器
 */
interface DiskValueConverter<I, O> {

    fun convert(value: I): O

    interface Factory<Disk> {

        fun <I> readConverter(type: Type): DiskValueConverter<Disk, I>

        fun <I> writeConverter(type: Type): DiskValueConverter<I, Disk>
    }
}
