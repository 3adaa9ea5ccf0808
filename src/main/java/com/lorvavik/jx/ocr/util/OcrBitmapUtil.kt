/*
 * Stamps a mark image from the app's assets onto a bitmap, or a mutable copy of it, centred on
 * each given point, and returns that bitmap. Any failure inside runCatching is swallowed, so the
 * result may carry none or only some of the marks.
 */
package com.lorvavik.jx.ocr.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect

/**
 * 给位图添加不可选标记并返回 merge后的bitmap
 * @param context 上下文 用于读取asset的标记图片
 * @param coordinate : Array<Array<Float>> 标记坐标
 * @param useSelf Boolean 返回新的位图 或者 使用this
 * 底层使用 runCatching
 */
fun Bitmap.mergeMyNotKnownChoice(context: Context, coordinate: Array<Array<Float>>,useSelf: Boolean = true): Bitmap {
    val result = if (useSelf) this else this.copy(this.config, true)
    runCatching {
        val bitmap = context.assets.open("ocr_mark_choose_unable.png")
            .let {
                BitmapFactory.decodeStream(it)
            }
        bitmap!!.run{
            var boud = Rect(0, 0, this.width, this.height);
            val src = Rect()

            // The mark size scales with a layout 375 units wide: a 750-pixel-wide bitmap gives
            // density 2, so each mark is 72 by 44 pixels.
            val density = result.width / 375f
            val cWidth = 36 * density
            val cHeight = 22 * density

            Canvas(result).run {
                for (coo in coordinate) {
                    save()
                    // Each point needs at least two entries, x then y; the second translate
                    // centres the mark on that point.
                    translate(coo[0], coo[1])
                    translate(-cWidth / 2, -cHeight / 2)
                    src.set(0, 0, cWidth.toInt(), cHeight.toInt())
                    drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    drawBitmap(bitmap, boud, src, null)
                    restore()
                }
            }
        }
    }
    return result
}
