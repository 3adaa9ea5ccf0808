package com.lorvavik.jx.lib.baseutil

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object BitmapUtil {

    /**
     * Encodes [bitmap] in at most [maxKb] KB: PNG for "image/png", else JPEG. JPEG first lowers
     * its quality (100 down to 10); then the picture shrinks by a fifth a step. Null when even a
     * 1-pixel side does not fit.
     */
    fun compressImageToByte(bitmap: Bitmap, mimeType: String?, maxKb: Int): ByteArray? {
        val png = mimeType.equals("image/png", ignoreCase = true)
        var image = bitmap
        while (true) {
            var quality = 100
            while (true) {
                val out = ByteArrayOutputStream()
                image.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, quality, out)
                // A maxKb of 200 allows 204,800 bytes. The first result that fits is returned, so
                // quality drops no further than needed.
                if (out.size() <= maxKb * 1024) return out.toByteArray()
                // PNG ignores quality, so a PNG only shrinks.
                if (png || quality <= 10) break
                quality -= 10
            }
            // Each step keeps 80%: 1000x800 becomes 800x640, then 640x512.
            val width = image.width * 4 / 5
            val height = image.height * 4 / 5
            if (width < 1 || height < 1) return null
            image = Bitmap.createScaledBitmap(image, width, height, true)
        }
    }
}
