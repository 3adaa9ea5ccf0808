/*
 * Shows a loading image whose drawable, when it is an AnimationDrawable, is started on attach and
 * whenever the view is made visible. It is stopped on detach or when the view is hidden. Any other
 * drawable is left untouched.
 */
package com.lorvavik.phone.bridge.ui

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorvavik.phone.bridge.R

internal class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    val components: Components

    init {
        LayoutInflater.from(context).inflate(R.layout.magic_sdk_loading_layout, this, true)
        components = Components(
            this,
            findViewById(R.id.imageView)
        )
    }

    class Components(
        val self: FrameLayout,
        val loadingImageView: ImageView
    )


    /**
     * Looks the image up by id on each call; the as? cast makes this a no-op when the drawable is
     * static or absent.
     */
    private  fun start() = findViewById<ImageView>(R.id.imageView).let { imageView ->
        (imageView.drawable as? AnimationDrawable)?.let { animationDrawable ->
            animationDrawable.start()
        }
    }


    private fun stop() = findViewById<ImageView>(R.id.imageView).let { imageView ->
        (imageView.drawable as? AnimationDrawable)?.let { animationDrawable ->
            animationDrawable.stop()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts even if the view is currently hidden; a later setVisibility call corrects that.
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Both INVISIBLE and GONE stop the animation, so it never runs while the view is not
        // shown.
        if (visibility == View.VISIBLE) start() else stop()
    }

}
