/*
 * Builds a SharedPreferencesDiskIO for each disk cache, sharing one context and converter factory,
 * which defaults to the string converters for primitives and String.
 */
package com.lorvavik.phone.common.kv.disk

import android.content.Context
import com.lorvavik.phone.common.kv.Cache

class SharedPreferencesDiskIOFactory(
    private val context: Context,
    private val converterFactory: DiskValueConverter.Factory<String> = StringConverterFactory
) : DiskIO.Factory<String> {

    override fun create(cache: Cache.Disk, identifier: String?): DiskIO<String> =
        SharedPreferencesDiskIO(context, cache.name, identifier, converterFactory)
}
