package com.lorvavik.phone.im.api.manager

import java.io.File

/** A picture to send; isTemporaryFile (a camera capture) means the file is deleted once uploaded. */
class ImageStruct(val isTemporaryFile: Boolean) {
    var file: File? = null
    var width: Int = 0
    var height: Int = 0
}
