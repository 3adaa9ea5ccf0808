/*
 * Hands out string converters bound to the requested type, making a new converter object on every
 * call.
 */
package com.lorvavik.phone.common.kv.disk

import java.lang.reflect.Type

object StringConverterFactory : DiskValueConverter.Factory<String> {

    override fun <I> writeConverter(type: Type): DiskValueConverter<I, String> = StringWriteConverter(type)

    override fun <I> readConverter(type: Type): DiskValueConverter<String, I> = StringReadConverter(type)
}
