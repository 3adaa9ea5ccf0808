/*
 * Shows a paged list of records in a pull-to-refresh layout and switches one container among
 * loading, error, empty and data states. Setup runs in a fixed order in onActivityCreated: views
 * and state switcher first, then the list, listeners and LiveData observers, and the first-page
 * request last. Refresh and load-more gestures call vm's first-page and next-page loads, and four
 * LiveData streams from vm end the gesture, pick the state layout and pass rows to
 * OcrClapRecordHelper to replace or append adapter content. OcrJkRecordModel is loaded only when a
 * first page comes back empty while isChangeTab is set, and its first-page list size is passed to
 * changeTab.
 */
package com.lorvavik.jx.ocr.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrClapRecordAdapter
import com.lorvavik.jx.ocr.model.OcrClapRecordModel
import com.lorvavik.jx.ocr.model.OcrJkRecordModel
import com.lorvavik.jx.ocr.util.OcrClapRecordHelper
import com.lorvavik.jx.ocr.widget.OcrSimpleLoadingProgressBar
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.internal.toast
import com.lorvavik.phone.bridge.internal.toastNetworkError
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.internal.value
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.MagicCommonAbnormalLayout
import com.lorvavik.phone.bridge.ui.base.OkayBaseFragment
import com.lorvavik.phone.bridge.ui.pullRefresh.finishLoadMoreCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.setEnableLoadMoreCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.setOnLoadMoreListenerCompat

class OcrClapRecordFragment : OkayBaseFragment() {
    //viewModel
    private val vm: OcrClapRecordModel by lazy { ViewModelProviders.of(this).get(OcrClapRecordModel::class.java) }
    /**
     * Scoped to this fragment through ViewModelProviders.of(this) and created lazily, on first use
     * inside the observers set up in initViewModel.
     */
    private val ocrJkRecordModel: OcrJkRecordModel by lazy { ViewModelProviders.of(this).get(OcrJkRecordModel::class.java) }
    /**
     * Assigned in initListRv, which runs before initViewModel, so the observers that hand pages to
     * the helper always find it set.
     */
    private lateinit var recordAdapter: OcrClapRecordAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ocr_fragment_clap_record, container, false)
    }

    /**
     * The order of these calls matters: the views must be found and the switcher registered before
     * any state is shown, and the adapter must exist before observers can fill it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initEmptyView()
        initListRv()
        initListener()
        initViewModel()
        initData()
    }

    private fun initView() {
        //加载动画的父容器，包含了loading、errorLayout、emptyLayout、dataLayout
        val container = requireView().findViewById<FrameLayout>(R.id.container)
        val loadingBar = requireView().findViewById<OcrSimpleLoadingProgressBar>(R.id.loading)
        val errorLayout = requireView().findViewById<ErrorLayout>(R.id.errorLayout)
        val emptyLayout = requireView().findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout)
        val dataLayout = requireView().findViewById<FrameLayout>(R.id.dataLayout)
        // Registers the five views with the state switcher; the later show*Layout calls only pass
        // the container and rely on this registration.
        initLayoutChangeAble(container, loadingBar, errorLayout, emptyLayout, dataLayout)

        // The screen stays in the loading state until the first-page data or error arrives.
        showLoadingLayout(requireView().findViewById(R.id.container))

        requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).setEnableLoadMoreCompat(true)
        requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).setEnableRefresh(true)
    }

    private fun initEmptyView() {
        val emptyLayout = requireView().findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout)
        with(emptyLayout) {
            // Lets the second line of the empty-state text wrap instead of being cut to one line.
            tv2.setSingleLine(false)
            tv1.text = "没有魔拍记录"
            tv2.text = "使用魔拍诊断薄弱知识点！"
            iv.setImageResource(R.drawable.ocr_anyrecord_empty)
        }
    }


    private fun initData() {

        // The result arrives through firstPageData or firstPageError, observed in initViewModel.
        vm.loadFirstPage()
    }

    private fun initListRv() {
        recordAdapter = OcrClapRecordAdapter(this.activity)
        requireView().findViewById<RecyclerView>(R.id.rvMagicRecord).adapter = recordAdapter
        linearLayoutManager = LinearLayoutManager(this.activity)
        requireView().findViewById<RecyclerView>(R.id.rvMagicRecord).layoutManager = linearLayoutManager
    }


    private fun initListener() {
        requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).setOnLoadMoreListenerCompat {
            vm.loadNextPage()
        }
        requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).setOnRefreshListener {
            vm.loadFirstPage()
        }

        // Retries only when the network is up; otherwise the error layout stays and a network
        // toast is shown. initView puts the container back into the loading state.
        requireView().findViewById<ErrorLayout>(R.id.errorLayout).components.retryButton.setOnClickListener2 {
            if (isNetworkAvailable()) {
                initData()
                initView()
            } else {
                toastNetworkError()
            }
        }
    }

    private fun initViewModel() {
        // A null page or list gives a null size, which goes through value() before reaching
        // changeTab.
        ocrJkRecordModel.firstPageData.observe(viewLifecycleOwner, Observer {
            changeTab?.invoke(it?.list?.size.value())
        })
        vm.firstPageData.observe(viewLifecycleOwner, Observer {
            finishLoad()
            requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).finishRefresh()
            // The flag is cleared before loading, so the switch to the OcrJkRecordModel request
            // happens at most once per setting of isChangeTab.
            if (isChangeTab && it?.isNullOrEmpty().value()) {
                isChangeTab = false
                ocrJkRecordModel.loadFirstPage()
            }
            // A null page and an empty page both show the empty layout; only a non-empty page
            // replaces the adapter rows, and load-more is turned back on because an earlier empty
            // next page may have turned it off.
            if (it != null) {
                if (it.isEmpty()) {
                    //空数据
                    showEmptyLayout(requireView().findViewById(R.id.container))
                } else {
                    showDataLayout(requireView().findViewById(R.id.container))
                    requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).setEnableLoadMoreCompat(true)

                    OcrClapRecordHelper.getFirstPage(recordAdapter, it)
                }
            } else {
                //data为null
                showEmptyLayout(requireView().findViewById(R.id.container))
            }
        })
        vm.firstPageError.observe(viewLifecycleOwner, Observer {
            finishLoad()
            requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).finishRefresh()
            // If the list is already showing, as on a failed pull-to-refresh, the rows stay and
            // only a toast appears; otherwise the full error layout with its retry button replaces
            // the container.
            if (requireView().findViewById<FrameLayout>(R.id.dataLayout).visibility == View.VISIBLE) {
                toastOnFailed(it.emsg)
            } else {
                showErrorLayout(requireView().findViewById(R.id.container))
            }
        })

        // An empty next page marks the end of the list: load-more is disabled and a toast says so.
        // A null page only stops the load-more spinner.
        vm.nextPageData.observe(viewLifecycleOwner, Observer {
            finishLoad()
            requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).finishLoadMoreCompat()
            if (it != null) {
                if (it.isEmpty()) {
                    requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).setEnableLoadMoreCompat(false)
                    toast("没有更多内容了")
                } else {
                    requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).setEnableLoadMoreCompat(true)
                    OcrClapRecordHelper.appendPage(recordAdapter, it)
                }
            }
        })
        // Load-more stays enabled after a failure, so pulling up again retries the same next-page
        // request.
        vm.nextPageError.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<OKRefreshLayout>(R.id.rfMagic).finishLoadMoreCompat()
            finishLoad()
            toastOnFailed(it.emsg)
        })

    }

    /**
     * Skips cancelling while the activity is finishing; activity!! requires the fragment to be
     * attached when any result arrives.
     */
    private fun finishLoad() {
        if (activity!!.isFinishing) return
        vm.cancelLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also cancels any load still running when the fragment itself is destroyed.
        vm.cancelLoading()
    }

    /**
     * Does nothing and returns null when the fragment has no context; otherwise it calls the
     * two-argument toast helper with that context.
     */
    private fun toast(msg: String) = context?.let { toast(it, msg) }

}
