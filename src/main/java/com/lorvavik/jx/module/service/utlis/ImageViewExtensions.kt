/*
 * Loads images into an ImageView through Glide extension functions, each building one request
 * chain that ends with into(this) on the view. The variants differ in source (URL string, Bitmap,
 * Drawable, resource id, GIF id), in shape transform (uniform, per-corner or circular rounding, or
 * a rounded placeholder thumbnail) and in disk cache strategy. Most return the ViewTarget, but the
 * loadImageUrl and loadRoundCorners variants return nothing, and the functions share no state.
 */
package com.lorvavik.jx.module.service.utlis

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.lorvavik.phone.bridge.internal.value

/**
 *@有圆角
 */
fun ImageView.loadImage(url: String?, radius: Float? = null): ViewTarget<ImageView, Drawable> {
    // Only a radius above zero takes the rounded path; null, zero and negative values load the
    // image unchanged. The Float is truncated to whole pixels, so 6.8f becomes RoundedCorners(6).
    if (radius != null && !(radius <= 0f)) {
        val roundRadius = radius
        return Glide.with(this).load(url)
            .apply(RequestOptions().transform(RoundedCorners(roundRadius.toInt())))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(this)
    } else {
        return Glide.with(context).load(url)
            .into(this)
    }
}

/**
 * 四个圆角分别设置
 */
fun ImageView.loadImage(
    url: String?,
    tlRadius: Float = 0f,
    trRadius: Float = 0f,
    blRadius: Float = 0f,
    brRadius: Float = 0f
): ViewTarget<ImageView, Drawable> {

    // Glide's GranularRoundedCorners takes corners in top-left, top-right, bottom-right,
    // bottom-left order, which is why brRadius comes before blRadius; a corner left at its 0f
    // default stays square.
    return Glide.with(this)
        .load(url)
        .apply(
            RequestOptions()
                .transform(
                    GranularRoundedCorners(
                        tlRadius, trRadius, brRadius, blRadius
                    )
                )
        )
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(this)
}

/**
 *@圆形图片
 */
fun ImageView.loadCircleImage(url: String?): ViewTarget<ImageView, Drawable> {
    return Glide.with(context).load(url)
        .apply(RequestOptions.circleCropTransform())
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(this)
}

/**
 *@加载Bitmap圆形图片
 */
fun ImageView.loadBitmapCircleImage(bitmap: Bitmap?): ViewTarget<ImageView, Drawable> {
    return Glide.with(context).load(bitmap)
        .apply(RequestOptions.circleCropTransform())
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(this)
}

fun ImageView.loadBitmapImage(bitmap: Bitmap?): ViewTarget<ImageView, Drawable> {
    return Glide.with(context).load(bitmap)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(this)
}

fun ImageView.loadImageRes(localResId: Drawable?): ViewTarget<ImageView, Drawable> {
    return Glide.with(context).load(localResId)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(this)
}

fun ImageView.loadGif(gifId: Int?): ViewTarget<ImageView, GifDrawable> {
    // asGif makes the target a GifDrawable, and RESOURCE keeps only the decoded resource in the
    // disk cache.
    return Glide.with(context).asGif().load(gifId)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .into(this)
}

/**
 *@加载本地资源
 */
fun ImageView.loadImageRes(localResId: Int?): ViewTarget<ImageView, Drawable> {
    return Glide.with(context).load(localResId)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(this)
}

fun ImageView.loadImageUrl(
    url: String?,
    radiusDefault: Float = 0f,
    placeHolderId: Int
) {
    // options and myThumb are assigned together, so both stay null when radiusDefault is 0; any
    // other value, negative included, takes the rounded path.
    var options: RequestOptions? = null
    var myThumb: RequestBuilder<Drawable>? = null
    if (radiusDefault != 0f) {
        options = RequestOptions().transform(
            GlideRoundTransform(radiusDefault)
        )
        // The placeholder resource is also loaded as a center-cropped, rounded thumbnail, so a
        // rounded copy of it shows while the URL loads, as Glide does not transform the plain
        // placeholder drawable.
        myThumb = Glide.with(context)
            .load(placeHolderId)
            .apply(
                RequestOptions().centerCrop()
                    .transform(
                        GlideRoundTransform(
                            radiusDefault
                        )
                    )
            )
    }

    // myThumb is null here too, so this request has neither rounding nor a thumbnail.
    if (options == null) {
        Glide.with(context).load(url)
            .placeholder(placeHolderId)
            .thumbnail(myThumb)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(this)
    } else {
        Glide.with(context).load(url)
            .placeholder(placeHolderId)
            .apply(options)
            .thumbnail(myThumb)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(this)
    }
}

fun ImageView.loadRoundCorners(
    app: Context? = null,
    url: String?,
    roundingRadius: Int?,
    placeHolderId: Int = 0
) {
    // An explicit app context wins over the view's own context.
    val context = app ?: this.context
    context?.let {
        // Nothing is requested while the Activity is finishing.
        if (it is Activity && it.isFinishing) return
        if (it is Fragment && (it.activity == null || it.activity?.isFinishing == true)) return
        Glide.with(context)
            .asDrawable()
            .transform(
                CenterCrop(), RoundedCorners(
                    roundingRadius.value()
                )
            )
            .placeholder(placeHolderId)
            .load(url.value())
            .into(this)
    }

}

fun ImageView.loadImageUrl(
    url: String?,
    errorRes: Int,
    placeHolderId: Int,
    onSuccessEvent: () -> Unit = {},
    onFailedEvent: () -> Unit = {}
) {
    Glide.with(context).load(url)
        .error(errorRes)
        .placeholder(placeHolderId)
        .listener(object : RequestListener<Drawable> {

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                onSuccessEvent()
                // Returning false lets Glide still put the resource on the view; the callback only
                // observes the result.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                onFailedEvent()
                // Returning false here lets Glide go on to show the errorRes drawable after
                // onFailedEvent runs.
                return false
            }
        })
        .into(this)
}
