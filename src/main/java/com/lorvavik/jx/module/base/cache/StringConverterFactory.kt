/*
 * Supplies the disk KV store with string converters for any type; both share one Gson, so values
 * are read back through the same adapters that wrote them, and create falls back to a default
 * Gson.
 */
package com.lorvavik.jx.module.base.cache

import com.google.gson.Gson
import com.lorvavik.phone.common.kv.disk.DiskValueConverter
import java.lang.reflect.Type

/**
 * Description:  自定义KV持久化调用器
 */
class StringConverterFactory(private val gson: Gson) :
    DiskValueConverter.Factory<String> {


    override fun <T> writeConverter(type: Type): DiskValueConverter<T, String> {
        return StringWriteConverter(gson, type)
    }

    override fun <T> readConverter(type: Type): DiskValueConverter<String, T> {
        return StringReadConverter(gson, type)
    }

    companion object {
        fun create(gson: Gson? = null) = StringConverterFactory(gson ?: Gson())
    }

}
