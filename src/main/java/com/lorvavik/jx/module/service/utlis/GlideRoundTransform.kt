/*
 * Glide transformation that rounds every corner of a bitmap by one radius; its cache key, equality
 * and hash all depend only on that radius, so equal radii share cached results.
 */
package com.lorvavik.jx.module.service.utlis

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Rounds the picture's four corners by [radius] px (Glide transformation). */
class GlideRoundTransform(private val radius: Float) : BitmapTransformation() {

    /**
     * outWidth and outHeight are ignored: the bitmap keeps its own size and gets radius on all
     * four corners.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius, radius, radius, radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The disk key is ID followed by the radius as text, e.g. radius 8f gives ID + "8.0", so
        // each radius is cached apart.
        messageDigest.update("$ID$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.radius == radius

    /**
     * Hashes the same string the disk key uses, so equal radii give equal hashes, as equals
     * requires.
     */
    override fun hashCode() = (ID + radius).hashCode()

    private companion object {
        const val ID = "com.lorvavik.jx.module.service.utlis.GlideRoundTransform"
    }
}
