/*
 * Builds two small mark images from bundled PNG assets, scaled to fixed dp sizes, and caches each
 * one after its first request. getMark and getMarkDelete follow the same path: decode the asset,
 * stretch it onto a new ARGB_8888 bitmap, then remember the bitmap and its bounds. A lifecycle
 * observer registered at construction recycles and clears both cached bitmaps on ON_DESTROY.
 */
package com.lorvavik.jx.ocr.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OcrLifecycleResourceProvider constructor(
    private val context: Context,
    lifecycle: Lifecycle,
) {
    /**
     * Clearing the fields after recycle means a later getter call rebuilds the image instead of
     * returning a recycled bitmap; the stored rects stay set and are simply overwritten on
     * rebuild.
     */
    init {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    markBitmap?.recycle()
                    markBitmap = null
                    markDeleteBitmap?.recycle()
                    markDeleteBitmap = null
                }
            }
        })
    }

    private var markBitmap: Bitmap? = null
    private var markRect: Rect? = null
    /**
     * Only the first call after construction or destroy decodes and draws; later calls return the
     * same cached bitmap with a fresh RectF copy, so callers may change the rect without touching
     * the cache.
     */
    fun getMark(): Pair<Bitmap, RectF> {
        if (markBitmap == null) {
            val markWidthDp = 36
            val markHeightDp = 22
            // Adding 0.5f before toInt rounds to the nearest pixel: at density 2.75, 36 dp gives
            // 99 px and 22 dp gives 60.5 + 0.5 = 61 px.
            val markWidthPx =
                (markWidthDp * context.resources.displayMetrics.density + 0.5f).toInt()
            val markHeightPx =
                (markHeightDp * context.resources.displayMetrics.density + 0.5f).toInt()
            val srcBitmap =
                BitmapFactory.decodeStream(context.assets.open("ocr_mark_choose_unable.png"))
            val bitmap = Bitmap.createBitmap(markWidthPx, markHeightPx, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val matrix = Matrix()
            // FILL scales width and height independently, so the asset is stretched to exactly the
            // target size even if its aspect ratio differs.
            matrix.setRectToRect(RectF(0f, 0f, srcBitmap.width.toFloat(), srcBitmap.height.toFloat()), RectF(0f, 0f, markWidthPx.toFloat(), markHeightPx.toFloat()), Matrix.ScaleToFit.FILL)
            // Turning on anti-aliasing and bitmap filtering smooths the scaled image instead of
            // sampling nearest pixels.
            canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            canvas.drawBitmap(srcBitmap, matrix, null)
            markRect = Rect(0, 0, markWidthPx, markHeightPx)
            markBitmap = bitmap
        }
        // markRect is assigned in the same block as markBitmap, so it is non-null whenever the
        // bitmap is.
        return markBitmap!! to (RectF(markRect!!))
    }

    private var markDeleteBitmap: Bitmap? = null
    private var markDeleteRect: Rect? = null
    /**
     * Same steps as getMark with its own cache and asset, but 42 dp wide, e.g. 84 x 44 px at
     * density 2.
     */
    fun getMarkDelete(): Pair<Bitmap, RectF> {
        if (markDeleteBitmap == null) {
            val markWidthDp = 42
            val markHeightDp = 22
            val markWidthPx =
                (markWidthDp * context.resources.displayMetrics.density + 0.5f).toInt()
            val markHeightPx =
                (markHeightDp * context.resources.displayMetrics.density + 0.5f).toInt()
            val srcBitmap =
                BitmapFactory.decodeStream(context.assets.open("ocr_mark_delete.png"))
            val bitmap = Bitmap.createBitmap(markWidthPx, markHeightPx, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val matrix = Matrix()
            matrix.setRectToRect(RectF(0f, 0f, srcBitmap.width.toFloat(), srcBitmap.height.toFloat()), RectF(0f, 0f, markWidthPx.toFloat(), markHeightPx.toFloat()), Matrix.ScaleToFit.FILL)
            canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            canvas.drawBitmap(srcBitmap, matrix, null)
            markDeleteRect = Rect(0, 0, markWidthPx, markHeightPx)
            markDeleteBitmap = bitmap
        }
        return markDeleteBitmap!! to (RectF(markDeleteRect!!))
    }
}
