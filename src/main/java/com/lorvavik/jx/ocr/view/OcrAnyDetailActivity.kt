/*
 * Shows the stored analysis result for one photo id. onCreate reads the id and the from flag from
 * the intent, sets up the title bar, builds the result view over any_detailcontainer and starts
 * the fetch in loadData. On success the photo goes through Glide into the zoomable image view and
 * the result view is filled in; on failure an error layout with a retry button appears. The
 * any_detailcontainer overlay starts hidden only when from is 0; back, the title arrow or a tap on
 * it hides it, and iv_detail opens it again. anyDetailCancelHandler is shared by every fetch, and
 * onDestroy cancels it.
 */
package com.lorvavik.jx.ocr.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.OcrOtherHttp
import com.lorvavik.jx.ocr.model.bean.OcrAnyAnalyseResultResp
import com.lorvavik.jx.ocr.widget.OcrAnyAnalyseResultView
import com.lorvavik.jx.ocr.widget.OcrOKTitleLayout
import com.lorvavik.phone.common.widgets.TransformativeImageView
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.internal.toastNetworkError
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.LoadingLayout
import com.lorvavik.phone.bridge.ui.MagicCommonAbnormalLayout
import com.lorvavik.phone.bridge.ui.base.OkayBaseActivity

class OcrAnyDetailActivity : OkayBaseActivity(){

    var TAG: String = OcrAnyDetailActivity::class.java.simpleName

    private val anyDetailCancelHandler = HttpCancel()
    /**
     * Stays -1 when the intent carries no "photoId" extra.
     */
    var photoId:Long = -1
    /**
     * Only 0 starts with the overlay hidden; any other value, including the -1 default, starts
     * with it shown.
     */
    var from:Int = -1
    var anyAnalyseResultView:OcrAnyAnalyseResultView?  = null

    companion object{
        /**
         * The extra keys "from" and "photoId" must match those read in initIntent. Android needs
         * FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an Activity.
         */
        fun launcherActivity(context:Context, form: Int, photoId:Long){
            var intent = Intent(context, OcrAnyDetailActivity::class.java)
            if(context !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("from",form)
            intent.putExtra("photoId",photoId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_activity_any_analyse)
        // Must run before initView, which reads from and calls loadData, which sends photoId.
        initIntent()
        initTitleLayout()
        initView()
        initListener()
    }

    private fun initIntent(){
        photoId = intent.getLongExtra("photoId",-1)
        from = intent.getIntExtra("from",-1)
    }

    private fun initTitleLayout(){
        findViewById<OcrOKTitleLayout>(R.id.titleLayout).changeUI {
            showBackArrow = true
            titleString = "记录详情"
            // Works like onBackPressed: an open overlay is closed first, and only a second press
            // leaves the screen.
            backArrowPressed = {
                if(findViewById<FrameLayout>(R.id.any_detailcontainer).visibility==View.VISIBLE){
                    findViewById<FrameLayout>(R.id.any_detailcontainer).visibility = View.GONE
                }else{
                    finish()
                }
            }
        }
    }

    private fun initView(){

        initLayoutChangeAble(
            container = findViewById<FrameLayout?>(R.id.container),
            loading = findViewById<LoadingLayout?>(R.id.loading),
            error = findViewById<ErrorLayout?>(R.id.errorLayout),
            empty = findViewById<MagicCommonAbnormalLayout?>(R.id.emptyLayout),
            dta = findViewById<RelativeLayout?>(R.id.dataLayout)
        )

        findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.BLACK)
        showLoadingLayout()

        Log.d(TAG,"from="+from)

        // For example, OcrMixFragment passes 1, so the overlay with the result is open as soon as
        // the data arrives.
        if(from==0){
            findViewById<FrameLayout>(R.id.any_detailcontainer).visibility = View.GONE
        }else{
            findViewById<FrameLayout>(R.id.any_detailcontainer).visibility = View.VISIBLE
        }

        // initView runs once per onCreate, so only one result view is built for each instance.
        if(anyAnalyseResultView==null){
            anyAnalyseResultView = OcrAnyAnalyseResultView(this,findViewById<FrameLayout>(R.id.any_detailcontainer))
        }

        loadData()

    }

    /**
     * Also called by the retry button, so each call first puts the screen back into the loading
     * state.
     */
    private fun loadData(){
        findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.BLACK)
        showLoadingLayout()

        OcrOtherHttp.fetchAnalyseResult(photoId = photoId, cancelHandle = anyDetailCancelHandler, success = { it ->
            if (isFinishing || isDestroyed) return@fetchAnalyseResult
            findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.BLACK)
            showDataLayout()
            showData(anyAnalyseResponse = it)
        }, failed = {s,i ->
            if (isFinishing || isDestroyed) return@fetchAnalyseResult
            if(findViewById<RelativeLayout>(R.id.dataLayout).visibility==View.VISIBLE){
                // The callbacks return early once the activity is finishing or destroyed, so no
                // view is touched after leaving. A failure while dataLayout is visible keeps the
                // shown result and only toasts s. A failure before any data arrives switches to
                // the error layout on a white background.
                toastOnFailed(s)
            }else{
                findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.WHITE)
                showErrorLayout()
            }
        })
    }

    private fun initListener(){
        findViewById<ErrorLayout>(R.id.errorLayout).components.retryButton.setOnClickListener2 {
            // Without a network the toast is shown and the error layout stays, with no request
            // sent.
            if (isNetworkAvailable()) {
                loadData()
            } else {
                toastNetworkError()
            }
        }
        findViewById<FrameLayout>(R.id.any_detailcontainer).setOnClickListener {
            findViewById<FrameLayout>(R.id.any_detailcontainer).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_detail).setOnClickListener {
            findViewById<FrameLayout>(R.id.any_detailcontainer).visibility = View.VISIBLE
        }
        findViewById<TransformativeImageView>(R.id.ivMagicPhoto).setOnClickListener {
        }
    }

    private fun showData(anyAnalyseResponse: OcrAnyAnalyseResultResp.Data?) {
        // showDataLayout has already run in the success callback, so a null body leaves an empty
        // data layout with no image and no result.
        if(anyAnalyseResponse==null)return
        val photoUrl = anyAnalyseResponse.photoUrl
        showPic(photoUrl)
        anyAnalyseResultView?.updateUI(anyAnalyseResponse)
    }

    internal fun showPic(photoUrl: String) {
        // The listener controls zooming: a failed load turns zooming off and makes a tap retry the
        // same URL, and a successful load turns zooming on.
        Glide.with(this)
            .asBitmap()
            .load(photoUrl)
            .error(R.drawable.ocr_image_default)
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<TransformativeImageView>(R.id.ivMagicPhoto).setTransformable(false)
                    findViewById<TransformativeImageView>(R.id.ivMagicPhoto).setOnClickListenerForNotTransformable {
                        showPic(photoUrl)
                    }
                    // Returning false lets Glide go on and put the error drawable into the image
                    // view.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    findViewById<TransformativeImageView>(R.id.ivMagicPhoto).setTransformable(true)
                    // Returning false lets Glide set the bitmap on the target itself.
                    return false
                }
            }).into(findViewById<TransformativeImageView>(R.id.ivMagicPhoto))
    }

    /**
     * 显示数据布局
     */
    private fun showDataLayout() {
        val container: FrameLayout = findViewById(R.id.container)
        showDataLayout(container)
        // Each state helper sets iv_detail as well: it is visible only in the data state, so the
        // overlay can be reopened only after a result arrives.
        findViewById<ImageView>(R.id.iv_detail).visibility = View.VISIBLE
    }

    /**
     * 显示空布局
     */
    private fun showEmptyLayout() {
        val container: FrameLayout = findViewById(R.id.container)
        showEmptyLayout(container)
        findViewById<ImageView>(R.id.iv_detail).visibility = View.GONE
    }

    /**
     * 显示错误布局
     */
    private fun showErrorLayout() {
        val container: FrameLayout = findViewById(R.id.container)
        showErrorLayout(container)
        findViewById<ImageView>(R.id.iv_detail).visibility = View.GONE
    }

    /**
     * 显示加载中布局
     */
    private fun showLoadingLayout() {
        val container: FrameLayout = findViewById(R.id.container)
        showLoadingLayout(container)
        findViewById<ImageView>(R.id.iv_detail).visibility = View.GONE
    }

    override fun onBackPressed() {
        if(findViewById<FrameLayout>(R.id.any_detailcontainer).visibility==View.VISIBLE){
            findViewById<FrameLayout>(R.id.any_detailcontainer).visibility = View.GONE
        }else{
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // A request still in flight is cancelled, so it no longer holds this screen.
        anyDetailCancelHandler.cancel()
        super.onDestroy()
    }
}
