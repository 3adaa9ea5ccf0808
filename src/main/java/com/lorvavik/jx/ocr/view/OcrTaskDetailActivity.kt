/*
 * Shows the detail of one practice record for the task id passed in the intent. onCreate reads
 * that id, wires the title bar, sets the container to its loading state and attaches the pager
 * adapter, and only then starts the fetch. The fetch result moves the container to the data, empty
 * or error state. A successful fetch with images also stores the summary fields that the info
 * popup shows later. The retry button repeats the fetch. finish() closes an open popup first and
 * leaves the screen only on the next call.
 */
package com.lorvavik.jx.ocr.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrViewPagerAdapter
import com.lorvavik.jx.ocr.model.OcrTaskHttp
import com.lorvavik.jx.ocr.model.OcrTaskRecordDetaiHelper
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.internal.toastNetworkError
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.LoadingLayout
import com.lorvavik.phone.bridge.ui.MagicCommonAbnormalLayout
import com.lorvavik.phone.bridge.ui.base.OkayBaseActivity

//魔拍 - 练习记录 - 练习详情
class OcrTaskDetailActivity : OkayBaseActivity() {
    lateinit var myViewPagerAdapter: OcrViewPagerAdapter
    /**
     * Stays 0 when the intent carries no "taskId" long extra, and that 0 is still sent to the
     * fetch.
     */
    var task_id: Long = 0L //任务id
    var TAG = OcrTaskDetailActivity::class.java.simpleName
    var taskAnalysis = 0 //已分析题数
    var taskSum = 0 //总题数
    var taskName = ""//任务名
    /**
     * Starts as true, so a popup opened before a response arrives, or after an empty one, hides
     * the hint line.
     */
    var hiddenTip = true   //是否隐藏页面提示条
    /**
     * Handed to every fetch request made by initData.
     */
    private val taskRecordDetailCancelHandler = HttpCancel()
    var tip = ""  //页面提示条文字

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_activity_task_detail)
        initIntent()
        initTitleLayout()
        initView()
        initEmptyView()
        // The adapter must exist before initData runs, because the success callback reads this
        // lateinit property and would throw if it were still unassigned.
        initListRv()
        initListener()
        initData()
    }

    private fun initTitleLayout() {
        findViewById<ImageView>(R.id.backIcon).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "记录详情"
        findViewById<ImageView>(R.id.illustrationIcon).setOnClickListener { showPop() }
    }

    /*
    答题数 提示 等信息弹框
     */
    private fun showPop() {
        // A new popup is built on each tap, so its texts always reflect the summary fields as they
        // are at that moment.
        val popToast = PopupWindow(this).also { popupWindow ->
            popupWindow.isOutsideTouchable = true
            popupWindow.isFocusable = true

            popupWindow.contentView = LayoutInflater.from(this)
                .inflate(
                    R.layout.ocr_magic_tasrecord_popview, null
                ).let { view ->
                    view.findViewById<TextView>(R.id.tv_taskname).text = taskName
                    view.findViewById<TextView>(R.id.tv_sum).text =
                        "共${taskSum}题"
                    view.findViewById<TextView>(R.id.tv_any).text =
                        "已分析${taskAnalysis}题"
                    // When the tip is shown its text comes from tip, and when hidden the whole
                    // view is GONE, so it takes no space.
                    if (hiddenTip) {
                        view.findViewById<View>(R.id.tv_hint).visibility = View.GONE
                    } else {
                        view.findViewById<View>(R.id.tv_hint).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_hint).text = tip
                    }
                    view
                }
            // Lowers the whole activity window's alpha to 0.6 while the popup is up; the dismiss
            // listener sets it back to 1.0, whether the popup closes by an outside touch, by back
            // or by finish().
            val params = window.attributes
            params.alpha = 0.6f
            window.attributes = params
            popupWindow.setOnDismissListener {
                val params = window.attributes
                params.alpha = 1.0f
                window.attributes = params
            }

            popupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
            popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
            popupWindow.showAtLocation(findViewById<LinearLayout>(R.id.content_view), Gravity.CENTER, 0, 0)
        }
        // Kept so that finish() can tell whether a popup is open; each call to showPop replaces
        // the previous reference.
        currentPop = popToast
    }

    /**
     * The back icon calls this method. With a popup visible the first call only dismisses it, and
     * a second call leaves the activity.
     */
    override fun finish() {
        if (popShowing) {
            currentPop?.dismiss()
        } else {
            super.finish()
        }
    }

    /**
     * False until a popup has been created, and false again once it is dismissed.
     */
    private val popShowing get() = currentPop != null && currentPop!!.isShowing
    private var currentPop: PopupWindow? = null
    private fun initIntent() {
        task_id = intent.getLongExtra("taskId", 0L)
    }

    private fun initView() {
        findViewById<FrameLayout>(R.id.container).let {
            it.initLayoutChangeAble(
                findViewById<LoadingLayout>(R.id.loading),
                findViewById<ErrorLayout>(R.id.errorLayout),
                findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout),
                findViewById<FrameLayout>(R.id.dataLayout)
            )
            // The container stays on the loading view until a fetch callback switches it.
            it.showLoadingLayout()
        }
    }

    private fun initEmptyView() {
        findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).run {
            tv2.setSingleLine(false)
            tv1.text = "没有魔拍记录"
            tv2.text = "使用魔拍诊断薄弱知识点！"
            iv.setImageResource(R.drawable.ocr_anyrecord_empty)
        }
    }

    /*
    页面第一页数据（图片）
     */
    private fun initData() {
        OcrTaskHttp.fetchMagicRecordDetail(task_id, taskRecordDetailCancelHandler,
            { taskRecordDetailResp ->
                val list = taskRecordDetailResp!!.imgList
                // A null or empty image list counts as no record. The summary fields are not
                // updated in that case, so the popup keeps its defaults: 0 questions, an empty
                // name and a hidden tip.
                if (list == null || list.isEmpty()) {
                    findViewById<FrameLayout>(R.id.container).showEmptyLayout()
                    findViewById<ImageView>(R.id.illustrationIcon).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.illustrationIcon).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.container).showDataLayout()

                    // These values are only read when showPop builds the popup, not when they are
                    // set.
                    taskAnalysis = taskRecordDetailResp.analysisCount
                    taskName = taskRecordDetailResp.taskName
                    taskSum = taskRecordDetailResp.questionCount
                    hiddenTip = taskRecordDetailResp.hiddenTip
                    tip = taskRecordDetailResp.tip
                    // The adapter receives the response's image list, which was just checked to be
                    // non-empty.
                    OcrTaskRecordDetaiHelper.getFirstPage(
                        myViewPagerAdapter,
                        taskRecordDetailResp.imgList
                    )
                }
            }, { errorMsg, errorCode ->
                findViewById<ImageView>(R.id.illustrationIcon).visibility = View.GONE
                // The illustration icon is hidden on failure, so the popup cannot be opened over
                // the error view.
                findViewById<FrameLayout>(R.id.container).showErrorLayout()
            })
    }

    private fun initListRv() {
        myViewPagerAdapter = OcrViewPagerAdapter(this).also {
            findViewById<ViewPager>(R.id.rvMagicRecord).adapter = it
        }
    }


    private fun initListener() {
        findViewById<ErrorLayout>(R.id.errorLayout).components.retryButton.setOnClickListener2 {
            // When offline, only a toast appears and the error view stays. When online, the fetch
            // starts again and initView puts the container back into its loading state.
            if (isNetworkAvailable()) {
                initData()
                initView()
            } else {
                toastNetworkError()
            }
        }
    }


}
