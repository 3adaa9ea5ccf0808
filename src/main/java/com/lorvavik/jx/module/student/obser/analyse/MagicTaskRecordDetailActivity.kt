/*
 * Shows the detail of one magic task record. The activity reads a task id from its launch intent,
 * requests the record through MagicTaskHttp, and switches a container FrameLayout between its
 * loading, error, empty and data layouts depending on the response. When images come back, they go
 * with the ViewPager adapter to MagicTaskRecordDetailListHelper. The task's counts, name and tip
 * are kept in fields so the info icon's popup can show them later. onCreate runs initListRv before
 * initData because the response callback uses the lateinit adapter, and a new intent reuses this
 * instance by repeating the id, layout and request steps.
 */
package com.lorvavik.jx.module.student.obser.analyse

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.widget.PopupWindowCompat
import androidx.viewpager.widget.ViewPager

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.log.OkayLog
import com.lorvavik.jx.lib.widget.common.CommonAbnormalLayout
import com.lorvavik.jx.lib.widget.common.CommonErrorLayout
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.adapter.MyViewPagerAdapter
import com.lorvavik.jx.module.student.obser.helper.MagicTaskRecordDetailListHelper
import com.lorvavik.jx.module.student.obser.model.MagicTaskHttp

class MagicTaskRecordDetailActivity : OkayBaseActivity() {
    /**
     * Falls back to 0 when the intent has no "taskId" extra, and that 0 is then sent to the
     * request unchanged.
     */
    var task_id: Long = 0

    /**
     * Assigned only in initListRv, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var myViewPagerAdapter: MyViewPagerAdapter

    var TAG: String = MagicTaskRecordDetailActivity::class.java.simpleName

    companion object {
        /**
         * Passes the id under "taskId", the same key initIntent reads back.
         */
        fun launcherWithId(context: Context, taskId: Long) {
            ActRouteUtil.launchOkayActivity(
                context,
                OkayActivityRoute.MagicTaskRecordDetailActivity
            ) {
                it.putExtra("taskId", taskId)
            }
        }
    }

    /**
     * These popup fields are set only by a successful response with images. Until then the popup
     * shows the defaults, for example "共0题" and "已分析0题", and no hint because hiddenTip starts
     * true.
     */
    var taskAnalysis = 0
    var taskName = ""
    var taskSum = 0
    var hiddenTip = true
    var tip = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_task_record_detail)
        initIntent()
        initTitleLayout()
        initView()
        initEmptyView()
        initListRv()
        initListener()
        initData()
    }

    private fun initTitleLayout() {
        findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            finish()
        }
        findViewById<OKTextView>(R.id.tv_title).text = "记录详情"


        // The popup reads the fields on each tap, so it reflects the most recently loaded record.
        findViewById<ImageView>(R.id.illustrationIcon).setOnClickListener {
            showPop(findViewById<ImageView>(R.id.illustrationIcon))
        }
    }

    /**
     * Inflating against the icon's parent with attach set to false gives the content layout params
     * without adding it there. The transparent background together with outside touch lets a tap
     * outside dismiss the popup.
     */
    private fun showPop(view: ImageView) {
        val popWindow = PopupWindow(this)
        popWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popWindow.isOutsideTouchable = true
        popWindow.contentView =
            LayoutInflater.from(this).inflate(
                R.layout.magic_tasrecord_popview,
                view.parent as ViewGroup, false
            )
        popWindow.contentView.findViewById<TextView>(R.id.tv_taskname).text = taskName
        popWindow.contentView.findViewById<TextView>(R.id.tv_sum).text = "共" + taskSum + "题"
        popWindow.contentView.findViewById<TextView>(R.id.tv_any).text = "已分析" + taskAnalysis + "题"

        // The hint line appears only when the server does not ask to hide it, and then it shows
        // the server's tip text.
        if (hiddenTip) {
            popWindow.contentView.findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
        } else {
            popWindow.contentView.findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
            popWindow.contentView.findViewById<TextView>(R.id.tv_hint).text = tip
        }

        popWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

        PopupWindowCompat.showAsDropDown(popWindow, view, 0, 0, Gravity.START)
    }

    /**
     * this.intent must be replaced before initIntent, which reads intent. Otherwise the old task
     * id would be fetched again, while initView puts the container back to loading.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val globalLogTag = OkayLog.globalLogTag
        if (U.isDebugAPK()) {
            Log.e(globalLogTag, "onNewIntent".toString())
        }
        this.intent = intent
        initIntent()
        initView()
        initData()
    }

    private fun initIntent() {
        task_id = intent.getLongExtra("taskId", 0)
    }

    private fun initView() {
        // Registers the four child layouts with the container so the later show*Layout calls can
        // switch between them.
        findViewById<FrameLayout>(R.id.container).initLayoutChangeAble(
            findViewById(R.id.loading), findViewById(R.id.errorLayout),
            findViewById(R.id.emptyLayout), findViewById(R.id.dataLayout)
        )
        findViewById<FrameLayout>(R.id.container).showLoadingLayout()
    }

    private fun initEmptyView() {
        findViewById<CommonAbnormalLayout>(R.id.emptyLayout)
            .tv2.setSingleLine(false)
        findViewById<CommonAbnormalLayout>(R.id.emptyLayout)
            .tv1.text = "没有魔拍记录"
        findViewById<CommonAbnormalLayout>(R.id.emptyLayout)
            .tv2.text = "使用魔拍诊断薄弱知识点！"

        findViewById<CommonAbnormalLayout>(R.id.emptyLayout).iv.setImageResource(R.drawable.obser_learning_analysis_empty)
    }

    private fun initData() {
        // A code of 0 is treated as success, and data is asserted non-null with !!, so a success
        // code with null data throws.
        MagicTaskHttp.fetchMagicRecordDetail(task_id) { code, message, data ->
            if (code == 0) {
                if(data!!.imgList.isNullOrEmpty()){
                    findViewById<FrameLayout>(R.id.container).showEmptyLayout()
                    // The icon stays visible for an empty record, so the popup still opens with
                    // the earlier or default values.
                    findViewById<ImageView>(R.id.illustrationIcon).visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.illustrationIcon).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.container).showDataLayout()
                    taskAnalysis = data.analysisCount
                    taskName = data.taskName
                    taskSum = data.questionCount
                    hiddenTip = data.hiddenTip
                    tip = data.tip
                    MagicTaskRecordDetailListHelper.getFirstPage(
                        myViewPagerAdapter,
                        data.imgList
                    )
                }
            } else {
                // On any non-zero code the info icon is hidden, so stale popup values cannot be
                // opened beside the error layout.
                findViewById<ImageView>(R.id.illustrationIcon).visibility = View.GONE
                findViewById<FrameLayout>(R.id.container).showErrorLayout()
            }
        }

    }

    private fun initListRv() {
        myViewPagerAdapter = MyViewPagerAdapter(this)
        findViewById<ViewPager>(R.id.rvMagicRecord).adapter = myViewPagerAdapter
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        // Without a network connection only a toast is shown, and the container stays on the error
        // layout.
        findViewById<CommonErrorLayout>(R.id.errorLayout).setRetryClickListener {
            if (U.isNetworkAvailable()) {
                initData()
                initView()
            } else {
                toastNetworkError()
            }
        }
    }

}
