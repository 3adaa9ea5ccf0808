/*
 * Shows the picture and a detail panel for one task, whose id comes from the launching intent.
 * onCreate reads the extras, sets up the title bar, prepares the layout states and the detail
 * view, wires listeners, then observes the view model; initView already starts loadData before the
 * observers are attached. The view model's data stream switches the container to the data or empty
 * layout, and its error stream to a toast or the error layout. The flDetailContainer panel's
 * visibility is shared state: the back arrow, the back key and a tap on the panel hide it, and
 * ivShowInfo shows it.
 */
package com.lorvavik.jx.module.student.obser.analyse

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.log.OkayLog
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp
import com.lorvavik.jx.module.student.obser.vm.LearningAnalysisDetailViewModel
import com.lorvavik.jx.module.student.obser.widgets.MagicDetailView
import kotlinx.android.synthetic.main.obser_activity_learning_analysis_detailpage.*

/**
 * 魔法课堂详情页
 */
class MagicAnalysisDetailActivity : OkayBaseActivity() {

    // Used only as the tag of debug-build logs.
    var TAG: String = MagicAnalysisDetailActivity::class.java.simpleName

    // Stays 0 when the intent has no "task_id" extra, and is passed as is to the view model.
    var task_id: Long = 0
    // 0 shows the detail panel on open; any other value hides it. launcherWithId sets it to 1.
    var from = 0

    // Kept so that showPic can load the image again later, from the retry tap on a failed photo.
    var data: LearningSituationDetailResp.Data? = null
    var magicDetailView: MagicDetailView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.obser_activity_learning_analysis_detailpage)
        initIntent()
        initTitleLayout()
        initView()
        initListener()
        initViewModel()
    }

    private fun initIntent() {
        task_id = intent.getLongExtra("task_id", 0)
        from = intent.getIntExtra("from", 0)
        if (U.isDebugAPK()) Log.e(TAG, "task_id =$task_id")
    }

    // setIntent must come before initIntent, or initIntent would read the old extras; initView
    // then reloads for the new task id.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (U.isDebugAPK()) Log.e(OkayLog.globalLogTag, "onNewIntent")
        setIntent(intent)
        initIntent()
        initView()
    }

    private fun initTitleLayout() {
        // The back arrow first closes an open detail panel and only finishes the activity when the
        // panel is already hidden.
        titleLayout.changeUI {
            it.setShowBackArrow(true)
            it.setTitleString("记录详情")
            it.setBackArrowPressed {
                if (flDetailContainer.visibility == View.VISIBLE) {
                    flDetailContainer.visibility = View.GONE
                } else {
                    finish()
                }
            }
        }
    }

    // Lazily fetched from the activity-scoped provider, so onCreate and onNewIntent both use the
    // same view model.
    private val vm: LearningAnalysisDetailViewModel by lazy {
        ViewModelProviders.of(this).get(LearningAnalysisDetailViewModel::class.java)
    }

    private fun initView() {
        // Registers the container and its four state views, so the show*Layout calls can switch
        // between them.
        initLayoutChangeAble(container, loading, errorLayout, emptyLayout, dataLayout)
        container.setBackgroundColor(0xff000000.toInt())
        showLoadingLayout(container)
        if (from == 0) {
            flDetailContainer.visibility = View.VISIBLE
        } else {
            // 通过 launcherWithId 打开（from = 1）时默认收起详情
            flDetailContainer.visibility = View.GONE
        }

        // Created once and reused when onNewIntent calls initView again.
        if (magicDetailView == null) {
            magicDetailView = MagicDetailView(this, flDetailContainer)
        }

        loadData()
    }

    // Shared by the first load and the retry button; shows the loading state on a black background
    // before asking the view model.
    private fun loadData() {
        container.setBackgroundColor(0xff000000.toInt())
        showLoadingLayout(container)
        vm.loadData(task_id)
    }

    private fun initListener() {
        errorLayout.setRetryClickListener {
            // Retries only with a network connection; otherwise it only shows a toast.
            if (U.isNetworkAvailable()) {
                loadData()
            } else {
                toastNetworkError()
            }
        }
        flDetailContainer.setOnClickListener {
            flDetailContainer.visibility = View.GONE
        }

        ivShowInfo.setOnClickListener {
            flDetailContainer.visibility = View.VISIBLE
        }
        ivMagicPhoto.setOnClickListener {}
    }

    private fun initViewModel() {
        // A null result counts as no record and shows the empty layout on a white background.
        vm.data.observe(this, Observer { data ->
            if (data != null) {
                container.setBackgroundColor(0xff000000.toInt())
                showDataLayout(container)
                showData(data)
            } else {
                container.setBackgroundColor(0xffffffff.toInt())
                showEmptyLayout(container)
            }
        })

        vm.error.observe(this, Observer {
            // If content is already shown, a failed reload keeps it and only toasts the message
            // instead of replacing it with the error page.
            if (dataLayout.visibility == View.VISIBLE) {
                toastOnFailed(it.emsg)
            } else {
                container.setBackgroundColor(0xffffffff.toInt())
                showErrorLayout(container)
            }
        })
    }

    private fun showData(data: LearningSituationDetailResp.Data?) {
        // Returns without change on null, leaving earlier data and the picture in place.
        if (data == null) {
            if (U.isDebugAPK()) Log.e(TAG, "传递序列化数据为空")
            return
        }
        this.data = data
        showPic()
        magicDetailView?.updateUI(data)

    }

    // On failure Glide shows the default drawable, and a tap on the photo calls showPic again.
    // Both callbacks return false, so Glide still puts the result or error image into
    // ivMagicPhoto.
    internal fun showPic() {
        Glide.with(this)
            .asBitmap()
            .load(data?.image_url)
            .error(R.drawable.obser_image_default)
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    ivMagicPhoto.setTransformable(false)
                    ivMagicPhoto.setOnClickListenerForNotTransformable { this@MagicAnalysisDetailActivity.showPic() }
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    ivMagicPhoto.setTransformable(true)
                    return false
                }

            })
            .into(ivMagicPhoto)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending request of the view model when the activity goes away.
        vm.cancelLoading()
    }


    // Mirrors the title back arrow: the first press closes an open detail panel.
    override fun onBackPressed() {
        if (flDetailContainer.visibility == View.VISIBLE) {
            flDetailContainer.visibility = View.GONE
            return
        }
        super.onBackPressed()
    }

    companion object {

        /**
         * Marks the launch with from = 1, so the page opens with the detail panel hidden.
         */
        fun launcherWithId(context: Context, task_id: Long) {
            ActRouteUtil.launchOkayActivity(context, OkayActivityRoute.MagicAnalysisDetailActivity) {
                it.putExtra("task_id", task_id)
                it.putExtra("from", 1)
            }
        }
    }
}
