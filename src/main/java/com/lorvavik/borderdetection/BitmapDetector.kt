package com.lorvavik.borderdetection

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log

/**
 * Prepares a photo of a page for recognition: finds the page in it and crops the photo to the
 * page. Written in plain Android code (see PageBounds below), so the camera pages need no native library.
 */
class BitmapDetector private constructor() {

    /**
     * code is one of the result codes below (those of org.opencv.pretreatment.DetectionResult);
     * errMsg tells a failure's reason.
     */
    class Result(val code: Int, val bitmap: Bitmap?, val errMsg: String? = null)

    /**
     * Set only by buildImageDetector and false until then; the single shared instance means one
     * caller's choice applies to all.
     */
    private var logEnabled = false

    /** Called once when the camera opens; log writes each result to the log. */
    fun buildImageDetector(context: Context, log: Boolean) {
        logEnabled = log
    }

    /**
     * The photo cropped to the page (RECOGN_SUCCESS), or BITMAP_IS_INVALID for a picture without
     * a page (blank, black, or the page too small). source only names the photo's origin in the
     * log ("ALBUM", ...). Reading a QR code on the page is not part of this detector: asking for it
     * gives QRCODE_RECOGN_FAILED.
     */
    fun bitmapPretreatment(source: String, bitmap: Bitmap, qrCode: Boolean): Result {
        val start = System.currentTimeMillis()
        // Each sampled pixel is read through getPixel, so the cost follows the sample grid, not
        // the photo's full size.
        val page = PageBounds.find(bitmap.width, bitmap.height) { x, y ->
            PageBounds.luminance(bitmap.getPixel(x, y))
        }
        // The QR request is checked first, so it fails even when a page is found.
        val result = when {
            qrCode -> Result(QRCODE_RECOGN_FAILED, null, "二维码识别失败")
            page == null -> Result(BITMAP_IS_INVALID, null, "图片无效")
            // A page covering the whole photo gives back the passed bitmap itself, not a copy.
            page.width() == bitmap.width && page.height() == bitmap.height -> Result(RECOGN_SUCCESS, bitmap)
            else -> Result(RECOGN_SUCCESS, Bitmap.createBitmap(bitmap, page.left, page.top, page.width(), page.height()))
        }
        if (logEnabled) {
            Log.i(TAG, "$source ${bitmap.width}x${bitmap.height} page:$page code:${result.code} " +
                    "in ${System.currentTimeMillis() - start}ms")
        }
        return result
    }

    companion object {
        private const val TAG = "BitmapDetector"
        const val RECOGN_SUCCESS = 17
        const val QRCODE_RECOGN_FAILED = 18
        const val BITMAP_IS_INVALID = 20

        /**
         * Created eagerly. Every caller of getInstance shares this one detector.
         */
        private val instance = BitmapDetector()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * Finds a light page on a darker background: the rows and columns where most sampled pixels are
 * lighter than the midpoint between the darkest and lightest sample. Text on the page does not
 * break it up, since a line of text leaves most of its row light.
 */
internal object PageBounds {

    /** Less contrast than this between darkest and lightest sample means nothing is shown. */
    private const val MIN_CONTRAST = 40

    /** A row or column belongs to the page when at least this share of it is light. */
    private const val LIGHT_SHARE = 0.5f

    /** Samples about this many points along the shorter side. */
    private const val SAMPLES = 120

    /**
     * The page within width x height, given the luminance (0..255) of each pixel; null when the
     * picture has no contrast (a blank or black frame) or the page is under a tenth of it.
     */
    fun find(width: Int, height: Int, luminance: (x: Int, y: Int) -> Int): Rect? {
        // With no pixels there is no page. This also keeps the sample grid below from being empty.
        if (width <= 0 || height <= 0) return null
        // Samples every step-th pixel both ways. A 1080x1920 photo gives step 9 and a 120x214
        // grid; under 120 pixels on the shorter side, every pixel is read.
        val step = maxOf(1, minOf(width, height) / SAMPLES)
        // Rounded up so a last partial block is still sampled; (cols - 1) * step stays below
        // width.
        val cols = (width + step - 1) / step
        val rows = (height + step - 1) / step
        val lum = IntArray(cols * rows)
        // Started at opposite ends so the first sample sets both.
        var min = 255
        var max = 0
        for (r in 0 until rows) for (c in 0 until cols) {
            val l = luminance(c * step, r * step)
            lum[r * cols + c] = l
            if (l < min) min = l
            if (l > max) max = l
        }
        // Fewer than 40 levels between darkest and lightest means a blank or black frame, so no
        // page.
        if (max - min < MIN_CONTRAST) return null
        // The midpoint, e.g. min 30 and max 230 give 130. Only samples strictly above it count as
        // light.
        val threshold = (min + max) / 2
        val lightInRow = IntArray(rows)
        val lightInCol = IntArray(cols)
        for (r in 0 until rows) for (c in 0 until cols) {
            if (lum[r * cols + c] > threshold) {
                lightInRow[r]++
                lightInCol[c]++
            }
        }
        // A row is page when at least half its samples are light, e.g. 60 of 120 columns. Rows
        // between the first and last page row need not qualify.
        val pageRows = (0 until rows).filter { lightInRow[it] >= cols * LIGHT_SHARE }
        val pageCols = (0 until cols).filter { lightInCol[it] >= rows * LIGHT_SHARE }
        if (pageRows.isEmpty() || pageCols.isEmpty()) return null
        // Left and top are the first page sample's pixel. Right and bottom are exclusive, as Rect
        // expects, and are extended pixel by pixel past the last page sample.
        val page = Rect(
            pageCols.first() * step, pageRows.first() * step,
            edge(pageCols.last() * step, minOf(width, (pageCols.last() + 1) * step)) { x ->
                (0 until rows).count { luminance(x, it * step) > threshold } >= rows * LIGHT_SHARE
            },
            edge(pageRows.last() * step, minOf(height, (pageRows.last() + 1) * step)) { y ->
                (0 until cols).count { luminance(it * step, y) > threshold } >= cols * LIGHT_SHARE
            }
        )
        // Longs so that width * height * 10 cannot overflow Int. A 4000x3000 photo needs a page of
        // at least 1,200,000 pixels.
        return if (page.width().toLong() * page.height() * 10 < width.toLong() * height) null else page
    }

    /** The page's end past its last light sample at last: the pixels before end that are light as a page row or column is. */
    private fun edge(last: Int, end: Int, light: (Int) -> Boolean): Int {
        // Starts past last, which is already light, and stops at end (the next sample's coordinate
        // or the picture's edge), so the result stays inside the picture.
        var edge = last + 1
        while (edge < end && light(edge)) edge++
        return edge
    }

    /** Luminance of an ARGB colour. */
    fun luminance(argb: Int): Int =
        ((argb shr 16 and 0xff) * 299 + (argb shr 8 and 0xff) * 587 + (argb and 0xff) * 114) / 1000
}
