/*
 * A collapsible result panel that shows one of three states (waiting, success or failed), each
 * with its own head view and its own section inside a shared footer. Construction inflates the
 * footer, adds the three heads and the footer to the base collapse view, binds the loading, error,
 * empty and data status layouts, and starts in WAIT. When the footer is expanded in SUCCESS state
 * and nothing is loaded yet, it fetches the detail for the current photoId and renders it by its
 * status code. Responses for a photoId that has since changed are dropped. A retake button can be
 * armed with a five-second countdown that clicks the button itself when it runs out.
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
import com.lorvavik.jx.ocr.model.bean.ClapDetailData
import com.lorvavik.jx.ocr.model.http.OcrClapHttp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.LoadingLayout

class OcrClapResultCollapseView : OcrBaseCollapseView {

    enum class State {
        WAIT, SUCCESS, FAILED
    }

    /**
     * One cancel handle is passed to every detail fetch this view starts.
     */
    private val teachAnalyseCancelHandler = HttpCancel()
    /**
     * Although lazy, the footer is inflated during construction, because the property initializers
     * below call findViewById on it before the constructor body runs.
     */
    private val footer: View by lazy { LayoutInflater.from(context).inflate(R.layout.ocr_layout_result_footer, null) }
    /**
     * Stays null only until the constructor's showOf(State.WAIT); the ignoreLoadError path still
     * checks for null.
     */
    private var state: State? = null
    /**
     * Identifies the result being shown; fetch callbacks compare their own id with it to discard
     * stale responses.
     */
    private var photoId: Long? = null
    private var dataLayout: View? = footer.findViewById(R.id.dataLayout) //状态view 有数据
    private var emptyLayout: View? = footer.findViewById(R.id.emptyLayout) //状态view 无数据
    private var errorLayout: ErrorLayout? = footer.findViewById(R.id.errorLayout) //状态view 错误
    private var loadingLayout: LoadingLayout? = footer.findViewById(R.id.loadingLayout) //状态view 加载
    private var retakePic: View? = footer.findViewById(R.id.tv_retake_pic) //重新拍照按钮
    private var retakePicContainer: View? = footer.findViewById(R.id.fl_retake_container) //重新拍照按钮容器
    private var autoRetakeContainer: View? = footer.findViewById(R.id.fl_auto_retake_container) //自动拍照倒计时容器
    private var autoRetakeTime: TextView? = footer.findViewById(R.id.tv_auto_retake_time) //自动拍照倒计时
    private var recyclerView: RecyclerView? = footer?.findViewById(R.id.recyclerview) //数据列表
    private var hinContent: TextView? = footer?.findViewById(R.id.tv_info) //上报结果语句
    private var tvFailReason: TextView? = footer?.findViewById(R.id.tv_fail_reason) //失败原因
    private var tvWaitTip: TextView? = footer?.findViewById(R.id.tv_wait_tip) //等待提示语句
    /**
     * The head views are inflated on their own, outside the footer, and are attached through
     * addHead in the constructor.
     */
    private var waitHeadView: View? = LayoutInflater.from(footer!!.context).inflate(R.layout.ocr_layout_result_wait_head, null) //等待状态 头部view
    private var successHeadView: View? = LayoutInflater.from(footer!!.context).inflate(R.layout.ocr_layout_result_success_head, null) //有数据状态 头部view
    private var failedHeadView: View? = LayoutInflater.from(footer!!.context).inflate(R.layout.ocr_layout_result_failed_head, null) //失败状态 头部view
    private var waitFooterView: View? = footer?.findViewById(R.id.fl_wait_data_footer) //等待状态 布局
    private var successFooterView: View? = footer?.findViewById(R.id.fl_success_data_footer) //有数据状态 布局
    private var failedFooterView: View? = footer?.findViewById<View>(R.id.fl_failed_data_footer) //失败状态 布局

    /**
     * Set to true once a fetch finishes, whether it succeeds or fails, or after
     * tryShowSuccessData, so expanding again does not refetch; clear and updateDataAndShowOf reset
     * it.
     */
    private var loaded = false
    private var ignoreLoadError = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // inflate returns a view here, so these throws only guard the nullable field types.
        addHead(waitHeadView ?: throw NullPointerException(""))
        addHead(successHeadView ?: throw NullPointerException(""))
        addHead(failedHeadView ?: throw NullPointerException(""))
        addFooter(footer)
        initLayoutChangeAble(this, loadingLayout, errorLayout, emptyLayout, dataLayout)
        // Because state is still null, showOf does not return early and the WAIT head and footer
        // section become visible.
        showOf(State.WAIT)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Binds the status layouts again when the view is attached after a detach.
        initLayoutChangeAble(this, loadingLayout, errorLayout, emptyLayout, dataLayout)
    }

    override fun onDetachedFromWindow() {
        // Cancelling before detach fires onAnimationCancel, which hides the countdown, so the end
        // callback cannot click retake on a detached view.
        cancelAutoRetake()
        super.onDetachedFromWindow()
        // Passing nulls unbinds the status layouts that were bound on attach.
        initLayoutChangeAble(this, null, null, null, null)
    }

    override fun onFooterCollapseProgress(isCollapsing: Boolean, footerCollapseProgress: Int) {
        // Progress runs from 0 to 100 and maps to alpha 0 to 1, so 50 gives 0.5. The success head
        // is never faded.
        waitHeadView?.alpha = (footerCollapseProgress / 100f * 1f)
        failedHeadView?.alpha = (footerCollapseProgress / 100f * 1f)
    }

    override fun onFooterCollapse(isCollapse: Boolean) {
        // A fetch starts only on expand, only in SUCCESS, only when nothing is loaded, and only
        // when the loading layout is not already visible, which keeps expand events from starting
        // duplicate requests.
        if (!isCollapse && state == State.SUCCESS) {
            if (!loaded) {
                if (loadingLayout?.visibility != View.VISIBLE) {
                    loadData();
                }
            }
        }
    }

    private fun loadData() {
        showLoadingLayout(this)
        getDataFromHttp(photoId)
    }

    /**
     * Resets loaded so the next expand fetches again, and stops any countdown; the current State
     * is left unchanged.
     */
    fun clear() {
        loaded = false
        recyclerView?.adapter = null
        hinContent?.text = null
        tvFailReason?.text = null
        cancelAutoRetake()
        showDataLayout(this)
    }

    /**
     * 是否显示重新拍照按钮
     */
    fun showRetake(isShow: Boolean, autoRetake: Boolean): OcrClapResultCollapseView {
        // The countdown does not depend on isShow: autoRetake alone decides whether it starts or
        // is cancelled.
        retakePicContainer?.isVisible = isShow
        if (autoRetake) {
            startAutoRetake()
        } else {
            cancelAutoRetake()
        }
        return this
    }

    // 自动拍照倒计时
    private fun startAutoRetake() {
        // 毫秒转秒
        val ms2s = { ms: Long -> (ms + 999) / 1000 }
        // The container's ViewPropertyAnimator changes no property and serves only as a 4999 ms
        // timer. ms2s rounds up, so after 1 ms of play it shows 5s and after 1000 ms it shows 4s.
        retakePicContainer?.let {
            // Listeners are cleared before cancelling, so the previous run's cancel callback does
            // not hide the container just before the new run shows it again.
            it.animate().setUpdateListener(null).setListener(null).cancel()
            it.animate().setInterpolator(LinearInterpolator()).setDuration(4999L)
                    .setUpdateListener { valueAnimator ->
                        autoRetakeTime?.text = "${ms2s(4999L - valueAnimator.currentPlayTime)}s"
                    }
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        // The retake click fires only if the countdown container is still visible
                        // when the timer ends.
                        override fun onAnimationEnd(animation: Animator?) {
                            if (autoRetakeContainer?.visibility == View.VISIBLE) {
                                retakePic?.performClick()
                                autoRetakeContainer?.isVisible = false
                            }
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            autoRetakeContainer?.isVisible = false
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            autoRetakeTime?.text = "${ms2s(4999L)}s"
                            autoRetakeContainer?.isVisible = true
                        }

                    }).start()
        }
    }

    private fun cancelAutoRetake() {
        // Cancelling triggers onAnimationCancel, which hides the countdown container.
        retakePicContainer?.animate()?.cancel()
    }

    fun setOnRetakeClickListener(listener: View.OnClickListener?): OcrClapResultCollapseView {
        if (listener == null) {
            retakePic?.setOnClickListener(null)
        } else {
            // The given listener is wrapped in setOnClickListener2 rather than set directly.
            retakePic?.setOnClickListener2 { listener.onClick(it) }
        }
        return this
    }

    fun updateIds(photoId: Long?): OcrClapResultCollapseView {
        // Any change, including to or from null, clears the loaded data; passing the same id keeps
        // it.
        if (photoId != this.photoId) {
            clear()
        }
        this.photoId = photoId
        return this
    }

    /**
     * Each of the three show methods makes exactly one head and one footer section visible and
     * hides the other two.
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

    /**
     * 从网络获取数据
     */
    private fun getDataFromHttp(photoId: Long?) {
        // The captured photoId is checked in both callbacks, because updateIds may have switched
        // to another photo while the request was running.
        OcrClapHttp.fetchDetail(photoId, teachAnalyseCancelHandler, { data ->
            if (photoId != this.photoId) {
                return@fetchDetail
            }
            loaded = true
            onUpdateUI(data)
        }) { _, _ ->
            if (photoId != this.photoId) {
                return@fetchDetail
            }
            // A failure also marks the view as loaded, so expanding again does not retry; retrying
            // is left to the retry button or to updateDataAndShowOf.
            loaded = true
            // With ignoreLoadError set, a failure falls back to the data layout and to WAIT if no
            // state exists yet, so no error layout appears.
            if (ignoreLoadError) {
                if (state == null) {
                    showOf(State.WAIT)
                }
                showDataLayout(this@OcrClapResultCollapseView)
            } else {
                showErrorLayout(this@OcrClapResultCollapseView)
                // The retry listener is bound again on every failure and simply repeats loadData.
                errorLayout?.components?.retryButton?.setOnClickListener2 {
                    loadData()
                }
            }
        }
    }

    /**
     * 根据获取的数据更新界面
     */
    private fun onUpdateUI(data: ClapDetailData?) {
        cancelAutoRetake()
        // Status 0 means waiting, 1 success, 2 failed; null data or any other code falls back to
        // WAIT.
        when (data?.status) {
            0 -> {
                showDataLayout(this)
                showOf(State.WAIT)
            }
            1 -> {
                // The adapter's showSign flag follows whether the retake button is currently
                // shown.
                val showSign = retakePicContainer?.visibility == View.VISIBLE
                val ocrJkRecordDetailAdapter = OcrJkRecordDetailAdapter(context, showSign)
                recyclerView?.layoutManager = LinearLayoutManager(context)
                recyclerView?.adapter = ocrJkRecordDetailAdapter
                hinContent?.text = "本次拍照题目中${data.questionNum}个不会的题，诊断出${data.keyNum}个薄弱的知识点"
                val resultDetailList = ArrayList<Any>()
                // The knowledge entries are copied into a list of Any for the adapter; a null list
                // leaves it empty.
                if (data.knowLedgeDegree != null) {
                    resultDetailList.addAll(data.knowLedgeDegree!!)
                }
                ocrJkRecordDetailAdapter.setDatas(resultDetailList)
                // An empty result still switches to SUCCESS but shows the empty status layout.
                if (data.knowLedgeDegree.isNullOrEmpty()) {
                    showEmptyLayout(this)
                } else {
                    showDataLayout(this)
                }
                showOf(State.SUCCESS)
            }
            2 -> {
                updateFailReason(data.failReason)
                showDataLayout(this)
                showOf(State.FAILED)
            }
            else -> {
                showDataLayout(this)
                showOf(State.WAIT)
            }
        }
    }

    fun showOf(state: State) {
        // Repeating the current state is a no-op, so the head and footer visibility is not toggled
        // again.
        if (this.state == state) {
            return
        }
        this.state = state
        when (state) {
            State.FAILED -> showFailed()
            State.SUCCESS -> showSuccess()
            State.WAIT -> showWait()
        }
    }

    /**
     * Forces a refetch whatever the loaded flag or the collapse state.
     */
    fun updateDataAndShowOf(state: State) {
        loaded = false
        this.showOf(state)
        loadData()
    }

    fun updateFailReason(failReason: String?) {
        this.tvFailReason?.text = failReason
    }

    fun tryShowSuccessData(data: ClapDetailData) {
        // Data without knowledge entries is ignored, so loaded stays as it was and a later expand
        // may still fetch.
        if (data.knowLedgeDegree.isNullOrEmpty()) {
            return
        }
        loaded = true
        onUpdateUI(data)
    }

    fun setWaitTip(text: String) {
        tvWaitTip?.text = text
    }

    /**
     *  ignoreLoadError 忽略网络出错
     */
    fun setIgnoreLoadError(ignoreLoadError: Boolean) {
        this.ignoreLoadError = ignoreLoadError
    }
}
