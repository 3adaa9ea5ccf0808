/*
 * Turns a stored string back into a value of the requested type: primitive wrappers and String are
 * parsed directly, and any other type is read as JSON through the Gson adapter for that type.
 */
package com.lorvavik.jx.module.base.cache

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import com.lorvavik.phone.common.kv.disk.DiskValueConverter
import java.io.StringReader
import java.lang.reflect.Type

/**
 * Description: KV持久化读取器
 */
internal class StringReadConverter<T>(private val gson: Gson, private val type: Type) :
    DiskValueConverter<String, T> {
    override fun convert(value: String): T {
        // Matching is by Type equality, and Long::class.java and the like name the primitive
        // class, so both boxed and primitive requests match. parseBoolean gives false for any text
        // other than "true" in any case, while the numeric parsers throw on malformed text.
        return when (type) {
            Boolean::class.javaObjectType, java.lang.Boolean.TYPE -> java.lang.Boolean.parseBoolean(value)

            Int::class.javaObjectType, Int::class.javaPrimitiveType -> Integer.parseInt(value)

            Long::class.javaObjectType, Long::class.java -> java.lang.Long.parseLong(value)

            Float::class.javaObjectType, Float::class.java -> java.lang.Float.parseFloat(value)

            Double::class.javaObjectType, Double::class.java -> java.lang.Double.parseDouble(value)

            String::class.java, String::class.java -> value

            else -> {
                val jsonReader = gson.newJsonReader(StringReader(value))
                val adapter =
                    gson.getAdapter(TypeToken.get(type)) ?: throw NullPointerException(
                        "null cannot be cast to non-null type com.google.gson.TypeAdapter<T>"
                    )
                val result = adapter.read(jsonReader)
                // Trailing content after the first JSON value makes this throw instead of
                // returning a partial result.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                } else {
                    result
                }
            }
        } as T
    }
}
