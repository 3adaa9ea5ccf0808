package com.lorvavik.phone.im.ui.widget.chatrow

import android.graphics.BitmapFactory
import android.media.ExifInterface
import com.lorvavik.phone.common.android.UIUtils
import java.io.File

/** Sizes of the pictures a chat sends and of their bubbles. */
object OkThumbHelper {
    private const val THUMB_MAX_WIDTH_DP = 160
    private const val THUMB_MAX_HEIGHT_DP = 200
    private const val THUMB_MIN_SIDE_DP = 60

    /** the file at path, or null when there is none */
    fun getFile(path: String): File? = File(path).takeIf { it.isFile }

    /** the picture's size as shown: its bounds, turned when its EXIF says it lies on its side */
    fun getActualImageSize(path: String): ImageSize {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        // A file whose EXIF cannot be read counts as not rotated.
        val rotation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val sideways = rotation == ExifInterface.ORIENTATION_ROTATE_90 || rotation == ExifInterface.ORIENTATION_ROTATE_270 ||
            rotation == ExifInterface.ORIENTATION_TRANSPOSE || rotation == ExifInterface.ORIENTATION_TRANSVERSE
        // BitmapFactory leaves outWidth and outHeight at -1 when the file cannot be decoded, so an
        // unreadable file gives 0 x 0, which getThumbImageSize turns into null.
        val width = options.outWidth.coerceAtLeast(0)
        val height = options.outHeight.coerceAtLeast(0)
        return if (sideways) ImageSize(height, width) else ImageSize(width, height)
    }

    /**
     * The bubble's size for a picture of width x height: scaled down (never up) to fit
     * 160 x 200 dp, the short side kept at 60 dp at least; null (wrap the content) when the size
     * is unknown.
     */
    fun getThumbImageSize(width: Int?, height: Int?): ImageSize? {
        if (width == null || height == null || width <= 0 || height <= 0) return null
        val maxWidth = UIUtils.getDp(THUMB_MAX_WIDTH_DP)
        val maxHeight = UIUtils.getDp(THUMB_MAX_HEIGHT_DP)
        val minSide = UIUtils.getDp(THUMB_MIN_SIDE_DP)
        // The 1f keeps small pictures at their own size. With maxWidth 320 and maxHeight 400, a
        // 1000 x 500 picture gets scale min(1, 0.32, 0.8) = 0.32 and becomes 320 x 160.
        val scale = minOf(1f, maxWidth / width.toFloat(), maxHeight / height.toFloat())
        return ImageSize(
            (width * scale).toInt().coerceIn(minSide, maxWidth),
            (height * scale).toInt().coerceIn(minSide, maxHeight)
        )
    }
}
