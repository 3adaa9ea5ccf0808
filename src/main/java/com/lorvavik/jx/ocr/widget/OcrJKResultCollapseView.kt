/*
 * Shows a collapsible panel with the analysis result for one instruction id and photo id,
 * switching among three head and footer pairs: wait, success and failed. The init block inflates
 * one footer, finds its child views, adds the three heads and the footer to the base collapse
 * view, and registers the loading, error, empty and data layouts so the show*Layout(this) helpers
 * can switch among them. Data is fetched over HTTP when the footer expands in SUCCESS state before
 * anything has loaded, or when updateDataAndShowOf is called. Replies for ids that have since
 * changed are dropped. An optional auto-retake countdown clicks the retake button when it runs
 * out.
 */
package com.lorvavik.jx.ocr.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrJkRecordDetailAdapter
import com.lorvavik.jx.ocr.model.bean.OcrJkAnalyseResultResp
import com.lorvavik.jx.ocr.model.http.OcrJkHttp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.LoadingLayout

class OcrJKResultCollapseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OcrBaseCollapseView(context, attrs, defStyleAttr) {

    /**
     * Each value selects exactly one head and footer pair through showOf.
     */
    enum class State {
        /**
         * 等待查询数据
         */
        WAIT,

        /**
         * 查询成功，有数据
         */
        SUCCESS,

        /**
         * 查询失败
         */
        FAILED
    }

    /**
     * One cancel handle is shared by every fetchAnalyseResult call from this view.
     */
    private val jkAnalyseCancelHandler = HttpCancel()

    /**
     * Inflated with no parent; the first findViewById in init forces the inflation.
     */
    private val footer by lazy {
        LayoutInflater.from(context)
            .inflate(R.layout.ocr_layout_result_footer, null)
    }

    private var dataLayout: View? = null
    private var emptyLayout: View? = null
    private var errorLayout: ErrorLayout? = null
    private var loadingLayout: LoadingLayout? = null
    private var retakePic: View? = null
    private var retakePicContainer: View? = null
    private var autoRetakeContainer: View? = null
    private var autoRetakeTime: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var hinContent: TextView? = null
    private var tvFailReason: TextView? = null
    private var tvWaitTip: TextView? = null

    /**
     * Heads are separate layouts added to the base view; after showOf, only the head for the
     * current state is visible.
     */
    private var waitHeadView: View? = null
    private var successHeadView: View? = null
    private var failedHeadView: View? = null

    /**
     * These footers are children of footer, unlike the head views.
     */
    private var waitFooterView: View? = null
    private var successFooterView: View? = null
    private var failedFooterView: View? = null

    init {
        dataLayout = footer.findViewById(R.id.dataLayout)
        emptyLayout = footer.findViewById(R.id.emptyLayout)
        errorLayout = footer.findViewById(R.id.errorLayout)
        loadingLayout = footer.findViewById(R.id.loadingLayout)
        retakePic = footer.findViewById(R.id.tv_retake_pic)
        retakePicContainer = footer.findViewById(R.id.fl_retake_container)
        autoRetakeContainer = footer.findViewById(R.id.fl_auto_retake_container)
        autoRetakeTime = footer.findViewById(R.id.tv_auto_retake_time)
        recyclerView = footer.findViewById(R.id.recyclerview)
        hinContent = footer.findViewById(R.id.tv_info)
        tvFailReason = footer.findViewById(R.id.tv_fail_reason)
        tvWaitTip = footer.findViewById(R.id.tv_wait_tip)

        waitHeadView = LayoutInflater.from(footer.context)
            .inflate(R.layout.ocr_layout_result_wait_head, null)
        successHeadView = LayoutInflater.from(footer.context)
            .inflate(R.layout.ocr_layout_result_success_head, null)
        failedHeadView = LayoutInflater.from(footer.context)
            .inflate(R.layout.ocr_layout_result_failed_head, null)

        waitFooterView = footer.findViewById(R.id.fl_wait_data_footer)
        successFooterView = footer.findViewById(R.id.fl_success_data_footer)
        failedFooterView = footer.findViewById(R.id.fl_failed_data_footer)

        // Heads are added in wait, success, failed order.
        addHead(waitHeadView!!)
        addHead(successHeadView!!)
        addHead(failedHeadView!!)

        addFooter(footer)

        // Until this registration, showLoadingLayout and the related helpers have no layouts to
        // switch between.
        initLayoutChangeAble(this, loadingLayout, errorLayout, emptyLayout, dataLayout)

        // state starts null, so this call always runs showWait.
        showOf(State.WAIT)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers again because onDetachedFromWindow cleared the registration.
        initLayoutChangeAble(this, loadingLayout, errorLayout, emptyLayout, dataLayout)
    }

    override fun onDetachedFromWindow() {
        // Cancelled before super so the countdown is hidden and no retake click fires once the
        // view is detached.
        cancelAutoRetake()
        super.onDetachedFromWindow()

        initLayoutChangeAble(this, null, null, null, null)
    }

    override fun onFooterCollapseProgress(
        isCollapsing: Boolean, //是否拍照收起
        footerCollapseProgress: Int //收起的进度 0-100
    ) {
        // Maps progress 0-100 to an alpha of 0.0-1.0, so 40 gives 0.4; the success head keeps its
        // alpha.
        waitHeadView?.alpha = (footerCollapseProgress / 100f) * 1f
        failedHeadView?.alpha = (footerCollapseProgress / 100f) * 1f
    }

    override fun onFooterCollapse(isCollapse: Boolean) {
        // Acts only when the footer expands.
        if (!isCollapse) {
            // Loads lazily, only for a success result that has not loaded yet.
            if (state == State.SUCCESS && !loaded) {
                // A visible loading layout means a request is already running, so no second
                // request is sent.
                if (loadingLayout?.visibility == View.VISIBLE) {
                    return
                }
                loadData()
            }
        }
    }

    /**
     * 初始连接时，是否忽略失败情况的界面显示
     */
    private var ignoreLoadError = false

    private var instructId: Long? = null

    private var photoId: Long? = null

    /**
     * The loading layout stays until one of the two fetch callbacks replaces it.
     */
    private fun loadData() {
        showLoadingLayout(this)
        getDataFromHttp(instructId, photoId)
    }

    /**
     * Set true by both fetch callbacks, including failure; reset by clear and updateDataAndShowOf.
     */
    private var loaded: Boolean = false

    /**
     * 清除数据
     */
    fun clear() {
        // Leaves state and the ids unchanged; only the shown content and the countdown are reset.
        loaded = false
        recyclerView?.adapter = null
        hinContent?.text = null
        tvFailReason?.text = null
        cancelAutoRetake()
        showDataLayout(this)
    }

    /**
     * 是否显示重拍组件
     */
    fun showRetake(
        isShow: Boolean, //是否显示
        autoRetake: Boolean //是否显示自动重拍布局
    ): OcrJKResultCollapseView {
        // Visibility and the auto-retake countdown are set independently, so a countdown can start
        // on a hidden container.
        retakePicContainer?.isVisible = isShow
        if (autoRetake) {
            startAutoRetake()
        } else {
            cancelAutoRetake()
        }
        return this
    }

    /**
     * 开启自动重拍，5秒后自动执行重拍操作
     */
    private fun startAutoRetake() {
        //毫秒转秒
        val ms2s = { ms: Long -> Math.round(ms / 1000.0) }
        // Without the container there is no animator, so no countdown runs.
        retakePicContainer?.let { container ->
            val time = 4999L
            // Listeners are removed before cancelling so the previous run's cancel and end
            // callbacks neither hide the new countdown nor click retake.
            container.animate().setUpdateListener(null).setListener(null).cancel()
            // No view property is animated; the animator serves only as a timer whose update
            // callback drives the countdown text.
            container
                .animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(time)
                .setUpdateListener {
                    // Remaining milliseconds, rounded to whole seconds: after 500 ms, 4499 ms
                    // shows 4s; at the start, 4999 shows 5s.
                    val playTime = time - it.currentPlayTime
                    autoRetakeTime?.text = "${ms2s(playTime)}s"
                }
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        autoRetakeTime?.text = "${ms2s(time)}s"
                        autoRetakeContainer?.isVisible = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        //自动消失，代表执行重拍操作
                        if (autoRetakeContainer?.visibility == View.VISIBLE) {
                            // Runs whatever listener setOnRetakeClickListener installed.
                            retakePic?.performClick()
                            autoRetakeContainer?.isVisible = false
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        autoRetakeContainer?.isVisible = false
                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                .start()
        }
    }

    private fun cancelAutoRetake() {
        // The attached listener's onAnimationCancel hides the countdown.
        retakePicContainer?.animate()?.cancel()
    }

    /**
     * 重拍点击监听
     */
    fun setOnRetakeClickListener(listener: OnClickListener?): OcrJKResultCollapseView {
        if (listener == null) {
            retakePic?.setOnClickListener(null)
        } else {
            retakePic?.setOnClickListener2 {
                listener.onClick(it)
            }
        }
        return this
    }

    /**
     * 更新instructId和photoId
     */
    fun updateIds(instructId: Long?, photoId: Long?): OcrJKResultCollapseView {
        // A change in either id clears the shown result, e.g. going from (5, 7) to (5, 8); the
        // same ids keep the loaded data.
        if (instructId != this.instructId || photoId != this.photoId) {
            clear()
        }
        this.instructId = instructId
        this.photoId = photoId
        return this
    }

    /**
     * The three show methods each make exactly one head and one footer visible.
     */
    private fun showWait() {
        waitHeadView?.isVisible = true
        successHeadView?.isVisible = false
        failedHeadView?.isVisible = false

        waitFooterView?.isVisible = true
        successFooterView?.isVisible = false
        failedFooterView?.isVisible = false
    }

    private fun showSuccess() {
        successHeadView?.isVisible = true
        waitHeadView?.isVisible = false
        failedHeadView?.isVisible = false

        successFooterView?.isVisible = true
        waitFooterView?.isVisible = false
        failedFooterView?.isVisible = false
    }

    private fun showFailed() {
        failedHeadView?.isVisible = true
        successHeadView?.isVisible = false
        waitHeadView?.isVisible = false

        failedFooterView?.isVisible = true
        successFooterView?.isVisible = false
        waitFooterView?.isVisible = false
    }

    private fun getDataFromHttp(
        instructId: Long?,
        photoId: Long?
    ) {
        // The ids are captured as parameters so the callbacks can compare them with the current
        // fields after the reply arrives.
        OcrJkHttp.fetchAnalyseResult(
            instructId,
            photoId,
            jkAnalyseCancelHandler,
            { data ->
                // A reply for another instruction or another photo than the one now shown is
                // dropped.
                if (instructId != this.instructId || photoId != this.photoId) return@fetchAnalyseResult
                loaded = true
                onUpdateUI(data)
            },
            { _, _ ->
                if (instructId != this.instructId || photoId != this.photoId) return@fetchAnalyseResult
                // Marked loaded even on failure, so expanding again does not refetch; only the
                // retry button does.
                loaded = true
                // In ignore mode a failure leaves the data layout showing, falling back to the
                // wait header when no state has been shown yet.
                if (ignoreLoadError) {
                    if (state == null) {
                        showOf(State.WAIT)
                    }
                    showDataLayout(this)
                } else {
                    showErrorLayout(this)
                    // Retry reloads with the current ids, not the ids of the failed request.
                    errorLayout?.components?.retryButton?.setOnClickListener2 {
                        loadData()
                    }
                }
            }
        )
    }

    private fun onUpdateUI(data: OcrJkAnalyseResultResp.Data) {
        // Any reply stops a running countdown.
        cancelAutoRetake()
        // This local value shadows the field; showOf applies it at the end.
        var state = State.WAIT
        // Status 0 maps to WAIT, 1 to SUCCESS and 2 to FAILED; any other value keeps the wait
        // header.
        when (data.status) {
            //等待
            0 -> {
                state = State.WAIT
                showDataLayout(this)
            }
            //成功，展示数据
            1 -> {
                state = State.SUCCESS
                // The adapter receives whether the retake container is visible at the moment the
                // reply arrives.
                val adapter = OcrJkRecordDetailAdapter(
                    context,
                    retakePicContainer?.visibility == View.VISIBLE
                )
                recyclerView?.layoutManager = LinearLayoutManager(context)
                recyclerView?.adapter = adapter

                // With questionNum 3 and keyNum 2, the text reads 本次拍照题目中3个不会的题，诊断出2个薄弱的知识点.
                val hint = "本次拍照题目中" +
                        data.questionNum +
                        "个不会的题，诊断出" +
                        data.keyNum +
                        "个薄弱的知识点"
                hinContent?.text = hint

                val list = ArrayList<Any>()
                list.addAll(data.knowLedgeDegree.orEmpty())
                adapter.setDatas(list)
                // A null or empty knowledge list shows the empty layout instead of the list.
                if (data.knowLedgeDegree.isNullOrEmpty()) {
                    showEmptyLayout(this)
                } else {
                    showDataLayout(this)
                }
            }
            //失败，展示失败原因
            2 -> {
                state = State.FAILED
                updateFailReason(data.failReason)
                showDataLayout(this)
            }
            else -> {
                showDataLayout(this)
            }
        }
        showOf(state)
    }

    /**
     * Null until the first showOf call, which happens in init.
     */
    private var state: State? = null

    fun showOf(state: State) {
        // Repeating the current state does nothing, so the show methods do not run again.
        if (this.state == state) return
        this.state = state
        when (state) {
            State.WAIT -> showWait()
            State.SUCCESS -> showSuccess()
            State.FAILED -> showFailed()
        }
    }

    /**
     * 刷新数据，并显示头部信息
     */
    fun updateDataAndShowOf(state: State) {
        // The header switches before the request starts; loaded is reset so a completed load is
        // tracked again.
        loaded = false
        showOf(state)
        loadData()
    }

    fun updateFailReason(failReason: String?) {
        this.tvFailReason?.text = failReason
    }

    fun setWaitTip(text: String) {
        this.tvWaitTip?.text = text
    }

    /**
     * Only affects how a failed fetch is shown.
     */
    fun setIgnoreLoadError(ignoreLoadError: Boolean) {
        this.ignoreLoadError = ignoreLoadError
    }
}
