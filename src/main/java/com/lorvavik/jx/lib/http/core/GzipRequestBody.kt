/*
 * Wraps another request body and gzip-compresses it while writing, keeping the wrapped body's
 * content type.
 */
package com.lorvavik.jx.lib.http.core

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer
import okio.gzip

class GzipRequestBody(private val body: RequestBody) : RequestBody() {
    override fun contentType(): MediaType? {
        return body.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        val gzip = sink.gzip().buffer()
        body.writeTo(gzip)
        // Closing writes the gzip trailer and finishes compression.
        gzip.close()
    }

    // Compressed size is unknown in advance
    override fun contentLength(): Long = -1
}
