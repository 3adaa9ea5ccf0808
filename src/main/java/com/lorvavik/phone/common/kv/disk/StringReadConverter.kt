/*
 * Parses a stored string back into the Boolean, Int, Long, Float, Double or String type it was
 * built for.
 */
package com.lorvavik.phone.common.kv.disk

import java.lang.reflect.Type

internal class StringReadConverter<T>(val type: Type) :
    DiskValueConverter<String, T> {


    @Suppress("UNCHECKED_CAST")
    override fun convert(value: String): T =
        when (type) {
            // toBoolean gives true only for "true" in any letter case; the numeric parses throw
            // NumberFormatException on text such as "abc", and any other type throws
            // IllegalAccessException.
            Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType -> value.toBoolean() as T
            Int::class.javaObjectType, Int::class.javaPrimitiveType -> value.toInt() as T
            Long::class.javaObjectType, Long::class.javaPrimitiveType -> value.toLong() as T
            Float::class.javaObjectType, Float::class.javaPrimitiveType -> value.toFloat() as T
            Double::class.javaObjectType, Double::class.javaPrimitiveType -> value.toDouble() as T
            String::class.java, String::class.java -> value as T
            else -> throw IllegalAccessException("不支持")
        }
}
