/*
 * Turns a value into the string form that StringReadConverter parses back: primitives and String
 * go through toString, so 42L gives "42" and true gives "true", and other types become JSON from
 * the Gson adapter for their type.
 */
package com.lorvavik.jx.module.base.cache

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.lorvavik.phone.common.kv.disk.DiskValueConverter
import okio.Buffer
import java.io.OutputStreamWriter
import java.io.Writer
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets

/**
 * Description: KV持久化写入器
 */
internal class StringWriteConverter<T>(private val gson: Gson, private val type: Type) :
    DiskValueConverter<T, String> {
    override fun convert(value: T): String {
        return when (type) {
            Boolean::class.javaObjectType, java.lang.Boolean.TYPE, Int::class.javaObjectType, Int::class.javaPrimitiveType, Long::class.javaObjectType, Long::class.java, Float::class.javaObjectType, Float::class.java, Double::class.javaObjectType, Double::class.java, String::class.java, String::class.java -> value.toString()

            else -> {
                // The JSON goes through a UTF-8 writer into an okio Buffer, which is then drained
                // as a UTF-8 string.
                val buffer = Buffer()
                val writer: Writer = OutputStreamWriter(
                    buffer.outputStream(),
                    StandardCharsets.UTF_8
                )
                val jsonWriter = gson.newJsonWriter(writer)
                val adapter = gson.getAdapter(TypeToken.get(type)) as? TypeAdapter<T>
                    ?: throw NullPointerException(
                        "null cannot be cast to non-null type com.google.gson.TypeAdapter<T>"
                    )
                adapter.write(jsonWriter, value)
                // Closing flushes characters still held by the OutputStreamWriter into the buffer;
                // reading before that could return truncated JSON.
                jsonWriter.close()
                buffer.readUtf8()
            }
        } as String
    }
}
