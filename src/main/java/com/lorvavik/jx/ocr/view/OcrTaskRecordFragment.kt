/*
 * Shows a paged list of task records. It first asks OcrEntryModel.fetchTaskToggle whether to load
 * any records, and if so has OcrTaskRecordModel fetch pages whose LiveData it observes. The
 * container switches among loading, empty, error and data layouts, and rfMagic's load-more gesture
 * asks for later pages. The load calls and the observers share mPageNo.
 */
package com.lorvavik.jx.ocr.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrTaskRecordAdapter
import com.lorvavik.jx.ocr.model.OcrEntryModel
import com.lorvavik.jx.ocr.model.OcrTaskRecordHelper
import com.lorvavik.jx.ocr.model.OcrTaskRecordModel
import com.lorvavik.phone.bridge.http.HttpCancel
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
import com.lorvavik.phone.bridge.ui.base.OkayBaseFragment
import com.lorvavik.phone.bridge.ui.pullRefresh.finishLoadMoreCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.setEnableLoadMoreCompat
import kotlinx.android.synthetic.main.ocr_fragment_task_record.*

class OcrTaskRecordFragment : OkayBaseFragment() {
    var TAG: String = OcrOtherRecordFragment::class.java.simpleName
    private var taskRecordCancelHandler = HttpCancel()
    // Next page to request: it starts at 1, becomes 2 after a non-empty first page and 3 after a
    // non-empty second, and stays put when a page comes back empty.
    var mPageNo = 1
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var magicTaskRecordAdapter: OcrTaskRecordAdapter
    private val vm: OcrTaskRecordModel by lazy { ViewModelProviders.of(this)[OcrTaskRecordModel::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ocr_fragment_task_record, container, false)
    }

    // Views, adapter and listeners are set up before observers attach, and observers attach before
    // initData fires the first request.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initEmptyView()
        initListRv()
        initListener()
        initViewModel()
        initData()
    }

    // Registers the five layouts for switching, then starts on the loading layout with load-more
    // on and pull-to-refresh off.
    private fun initView() {
        initLayoutChangeAble(
            container,
            loading,
            errorLayout,
            emptyLayout,
            dataLayout
        )
        showLoadingLayout(container)
        rfMagic.setEnableLoadMoreCompat(true)
        rfMagic.setEnableRefresh(false)
    }

    private fun initEmptyView() {
        emptyLayout.tv2.setSingleLine(false)
        emptyLayout.tv1.text = "没有魔拍记录"
        emptyLayout.tv2.text = "使用魔拍诊断薄弱知识点！"
        emptyLayout.iv.setImageResource(R.drawable.ocr_anyrecord_empty)
    }

    // A true toggle resets to page 1 and loads it. False shows the empty layout without a request,
    // and a failure shows its message, when there is one, plus the error layout.
    private fun initData() {
        OcrEntryModel.fetchTaskToggle(taskRecordCancelHandler, success = {
            if (it) {
                mPageNo = 1
                vm.loadFirstPage(mPageNo)
            } else {
                showEmptyLayout(container)
            }
        }, failed = { s, i ->
            if(s != null){
                activity?.let { it1 -> toast(it1, s) }
            }
            showErrorLayout(container)
        })
    }

    private fun initListRv() {
        magicTaskRecordAdapter = OcrTaskRecordAdapter(activity)
        rvMagicRecord.adapter = magicTaskRecordAdapter
        linearLayoutManager = LinearLayoutManager(activity)
        rvMagicRecord.layoutManager = linearLayoutManager
    }

    private fun initListener() {
        rfMagic.setOnLoadMoreListener {
            // Passes mPageNo, which the observers have already moved past the last page received.
            vm.loadNextPage(mPageNo)
        }

        // Retry reruns initData and then initView, which shows the loading layout again and
        // re-enables load-more. With no network only a toast appears.
        errorLayout.components.retryButton.setOnClickListener2 {
            if (isNetworkAvailable()) {
                initData()
                initView()
            } else {
                toastNetworkError()
            }
        }
    }

    private fun initViewModel() {
        // An empty first page shows the empty layout. Otherwise mPageNo advances before the list
        // reaches the adapter through OcrTaskRecordHelper.
        vm.firstPageData.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************firstPageData, list.size: ${it!!.list} ")
            if (it.list.isNullOrEmpty())
                showEmptyLayout(container)
            else {
                mPageNo++
                showDataLayout(container)
                OcrTaskRecordHelper.getFirstPage(magicTaskRecordAdapter, it.list)
            }
        })

        vm.firstPageError.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************firstPageDataError, ${it.emsg}")
            showErrorLayout(container)
        })

        vm.nextPageData.observe(viewLifecycleOwner, Observer {
            // Ends the load-more state whatever the outcome. A null or empty page turns load-more
            // off, and a non-empty one advances mPageNo and appends.
            rfMagic.finishLoadMoreCompat()
            if (it?.list.isNullOrEmpty()) {
                toast("没有更多内容了")
                rfMagic.setEnableLoadMoreCompat(false)
            } else {
                mPageNo++
                rfMagic.setEnableLoadMoreCompat(true)
                it?.list?.let { i -> OcrTaskRecordHelper.appendPage(magicTaskRecordAdapter, i) }
            }
        })

        vm.nextPageError.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************nextPageDataError, ${it.emsg}")
            // Leaves mPageNo and the list unchanged, so the next gesture asks for the same page
            // again.
            rfMagic.finishLoadMoreCompat()
            toastOnFailed(it.emsg)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the toggle request and the loads started through the ViewModel so no results
        // come back after the fragment is gone.
        taskRecordCancelHandler.cancel()
        vm.cancelLoading()
    }

    // Does nothing when context is null, as when the fragment is detached.
    private fun toast(msg: String) = context?.let { toast(it, msg) }
}
