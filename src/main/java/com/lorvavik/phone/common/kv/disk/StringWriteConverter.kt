/*
 * Turns a value into its toString text for the same types the read converter accepts, so a written
 * Int 42 is stored as "42" and reads back as 42.
 */
package com.lorvavik.phone.common.kv.disk

import java.lang.reflect.Type

internal class StringWriteConverter<I>(val type: Type) :
    DiskValueConverter<I, String> {

    override fun convert(value: I): String =
        when (type) {
            // A null value becomes the text "null"; types outside this list, including
            // parameterized types, throw IllegalAccessException.
            Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType,
            Int::class.javaObjectType, Int::class.javaPrimitiveType,
            Long::class.javaObjectType, Long::class.javaPrimitiveType,
            Float::class.javaObjectType, Float::class.javaPrimitiveType,
            Double::class.javaObjectType, Double::class.javaPrimitiveType,
            String::class.java, String::class.java -> value.toString()
            else -> throw IllegalAccessException("不支持")
        }
}
