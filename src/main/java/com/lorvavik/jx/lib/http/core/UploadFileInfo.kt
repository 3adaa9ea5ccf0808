/*
 * Describes one upload part, with a key, a file name and content held either as a File or as a
 * byte array. Assigning either content property while the other is non-null throws
 * IllegalStateException.
 */
package com.lorvavik.jx.lib.http.core

import java.io.File

class UploadFileInfo {
    var key: String? = null

    var file: File? = null
        set(value) {
            field = value
            if (bytes != null) {
                throw IllegalStateException("bytes is not null")
            }
        }

    var bytes: ByteArray? = null
        set(value) {
            field = value
            if (file != null) {
                throw IllegalStateException("file is not null")
            }
        }

    var fileName: String? = null
}
