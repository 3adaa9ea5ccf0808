/*
 * Full-screen viewer that loads one image URL from the intent as a bitmap with Glide and switches
 * the root among loading, error and data layouts. The custom target's callbacks drive the screen:
 * a start shows loading on black with a white back arrow, a failure shows the error layout on a
 * transparent background with the dark arrow, and success shows the bitmap. The request is paused
 * in onPause and begun again in onResume or from the error layout's retry. The load waits until
 * the root has been measured.
 */
package com.lorvavik.jx.module.base.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.widget.screen.ImmersiveHelper
import com.lorvavik.jx.module.base.R
import kotlinx.android.synthetic.main.activity_picture_viewer.*

/**
 * Description      图片查看器
 */
class PictureViewerActivity : OkayBaseActivity() {

    companion object {
        const val EXT_IMAGE_URL = "image_url"
    }

    private val url: String by lazy {
        // A missing extra gives an empty string, so url is never null.
        intent.getStringExtra(EXT_IMAGE_URL) ?: ""
    }

    private val glideSimpleTarget = object : CustomTarget<Bitmap>() {
        override fun onLoadStarted(placeholder: Drawable?) {
            super.onLoadStarted(placeholder)
            // request is the target's current request; onImageLoadStarted switches to loading only
            // while it is not complete.
            onImageLoadStarted(request)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            iv_back.setImageResource(R.drawable.common_arrow_back)
            content_root.setBackgroundColor(resources.getColor(android.R.color.transparent))
            content_root.showErrorLayout()
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            //这里要注意和onLoadStarted时的顺序
            iv_back.setImageResource(R.drawable.common_arrow_back_white)
            content_root.setBackgroundColor(resources.getColor(android.R.color.black))
            content_root.showDataLayout()
            iv.setImageBitmap(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            // Swapping in the placeholder keeps the view from holding on to a bitmap that Glide
            // has cleared.
            iv.setImageDrawable(placeholder)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersiveHelper.compatImmersiveStatusBar(this)
        setContentView(R.layout.activity_picture_viewer)
        initView()
        initListener()
        initData()
    }


    private fun initView() {
        content_root.initLayoutChangeAble(loading, errorLayout, null, dataLayout)
        content_root.setBackgroundColor(resources.getColor(android.R.color.black))
        iv_back.setImageResource(R.drawable.common_arrow_back_white)
        content_root.showLoadingLayout()
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        errorLayout.setRetryClickListener {
            //点击重试
            checkRestartLoadImage()
        }
    }

    private fun initData() {
        // 布局尚未测量完成时延后加载
        if (content_root.width == 0) {
            // Re-runs itself through post until the root reports a nonzero width.
            content_root.post {
                initData()
            }
            return
        }

        Glide.with(this)
            .asBitmap()
            .load(url)
            .dontAnimate()
            .into(glideSimpleTarget)
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate; a request is begun only if it exists and is not
        // running, complete or cleared.
        checkRestartLoadImage()
    }

    override fun onPause() {
        super.onPause()
        checkPauseLoadImage()
    }

    public override fun onDestroy() {
        // Empties Glide's memory cache before the activity is torn down.
        Glide.get(this).clearMemory()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 right after finish turns off the exit animation.
        overridePendingTransition(0, 0)
    }


    fun onImageLoadStarted(request: Request?) {
        // Comparing with false means a null request leaves the screen unchanged.
        if (request?.isComplete == false) {
            iv_back.setImageResource(R.drawable.common_arrow_back_white)
            content_root.setBackgroundColor(resources.getColor(android.R.color.black))
            content_root.showLoadingLayout()
        }
    }

    /**
     * 暂停加载图片资源
     */
    private fun checkPauseLoadImage() {
        // Only a running request is paused; any other state is left alone.
        if (glideSimpleTarget.request?.isRunning == true) {
            glideSimpleTarget.request?.pause()
        }
    }

    /**
     * 恢复加载图片资源
     */
    private fun checkRestartLoadImage() {
        val request = glideSimpleTarget.request ?: return
        // A request that has failed meets all three checks, so the retry button starts it again
        // through begin().
        if (!request.isRunning && !request.isComplete && !request.isCleared) {
            request.begin()
        }
    }
}
