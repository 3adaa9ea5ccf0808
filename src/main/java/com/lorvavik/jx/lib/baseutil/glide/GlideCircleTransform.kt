/*
 * Delegates the drawing to Glide's own circle crop; what this class adds is one fixed identity,
 * the ID string, shared by every instance and used by Glide as its cache key.
 */
package com.lorvavik.jx.lib.baseutil.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Crops the picture to the largest centred circle (Glide transformation, e.g. for avatars). */
class GlideCircleTransform : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    /**
     * All instances are equal, hash alike and write the same disk key, so a circle-cropped result
     * cached for one use is found by the next.
     */
    override fun equals(other: Any?) = other is GlideCircleTransform

    override fun hashCode() = ID.hashCode()

    private companion object {
        const val ID = "com.lorvavik.jx.lib.baseutil.glide.GlideCircleTransform"
    }
}
