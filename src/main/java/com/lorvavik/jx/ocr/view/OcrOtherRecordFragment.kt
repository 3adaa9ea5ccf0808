/*
 * Shows a paged list of records in a RecyclerView, switching one container between loading, error,
 * empty and data layouts. onActivityCreated sets up views, listeners and LiveData observers, then
 * asks the view model for page 1. Results return on four LiveData streams, whose observers update
 * the adapter through OcrAnyRecordtHelper. mPageNo is the page the next request asks for, and it
 * rises by one only after a page arrives with items, so a failed or empty load repeats the same
 * number. Pull-to-refresh is turned off, and only load-more at the end of the list fetches further
 * pages.
 */
package com.lorvavik.jx.ocr.view

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrOtherRecordAdapter
import com.lorvavik.jx.ocr.model.OcrAnyRecordModel
import com.lorvavik.jx.ocr.model.OcrAnyRecordtHelper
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
import com.lorvavik.phone.bridge.ui.pullRefresh.setOnLoadMoreListenerCompat
import kotlinx.android.synthetic.main.ocr_fragment_any_record.*

/**
 * Business：其他记录页面
 */
class OcrOtherRecordFragment : OkayBaseFragment() {
    var TAG: String = OcrOtherRecordFragment::class.java.simpleName
    // Created on first use and scoped to this fragment, so the same model instance is kept across
    // configuration changes while the fragment lives.
    private val vm by lazy { ViewModelProviders.of(this).get(OcrAnyRecordModel::class.java) }
    // Next page number to request. For example, initData sets 1, a non-empty first page makes it 2
    // so load-more asks for page 2, and a non-empty page 2 makes it 3.
    var mPageNo = 0
    // Total page count taken from the latest next-page response.
    var mTotalPage = 0

    lateinit var ocrAnyRecordAdapter: OcrOtherRecordAdapter
    lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ocr_fragment_any_record, container, false)
    }


    // Order matters: the views and the adapter must exist before any observer fires, and the
    // observers are registered before initData starts the first request.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initEmptyView()
        initListRv()
        initListener()
        initViewModel()
        initData()
    }

    private fun toast(msg: String) = context?.let { toast(it, msg) }

    private fun initView() {
        // Registers the four state layouts so the show*Layout calls can switch which one is
        // visible, starting with loading.
        container.initLayoutChangeAble(loading, errorLayout, emptyLayout, dataLayout)
        container.showLoadingLayout()
        rfMagic.setEnableLoadMoreCompat(true)
        rfMagic.setEnableRefresh(false)
    }

    private fun initEmptyView() {
        emptyLayout.tv2.isSingleLine = false
        emptyLayout.tv1.text = "没有魔拍记录"
        emptyLayout.tv2.text = "使用魔拍诊断薄弱知识点！"
        emptyLayout.iv.setImageResource(R.drawable.ocr_anyrecord_empty)
    }

    private fun initData() {
        mPageNo = 1
        vm.loadFirstPage(mPageNo)
    }

    private fun initListRv() {
        ocrAnyRecordAdapter = OcrOtherRecordAdapter(activity as Context)
        rvMagicRecord.adapter = ocrAnyRecordAdapter

        linearLayoutManager = LinearLayoutManager(activity as Context)
        rvMagicRecord.layoutManager = linearLayoutManager
    }

    private fun initListener() {
        // Passes the current mPageNo, which already points one past the last page that arrived
        // with items.
        rfMagic.setOnLoadMoreListenerCompat {
            vm.loadNextPage(mPageNo)
        }
        errorLayout.components.retryButton.setOnClickListener2 {
            // With a network, mPageNo goes back to 1 and page 1 is requested again, then the
            // container returns to loading and load-more is re-enabled.
            if (isNetworkAvailable()) {
                initData()
                initView()
            } else {
                toastNetworkError()
            }
        }
    }

    private fun initViewModel() {
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed. A
        // null response or one with no items shows the empty layout rather than the error layout,
        // and mPageNo advances only when items arrive.
        vm.firstPageData.observe(viewLifecycleOwner, Observer {
            finishLoad()
            if (it != null) {
                if (it.list.isNullOrEmpty()) {
                    container.showEmptyLayout()
                } else {
                    mPageNo++
                    container.showDataLayout()
                    OcrAnyRecordtHelper.getFirstPage(ocrAnyRecordAdapter, it.list)
                }
            } else {
                container.showEmptyLayout()
            }
        })

        vm.firstPageError.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************firstPageDataError, ${it.emsg}")
            finishLoad()
            container.showErrorLayout()
        })

        // An empty page turns load-more off and tells the user there is nothing more, while a
        // non-empty page is appended to the list and keeps load-more on.
        vm.nextPageData.observe(viewLifecycleOwner, Observer {
            finishLoad()
            rfMagic.finishLoadMoreCompat()
            if (it != null) {
                mTotalPage = it.totalPage
                if (it.list.isNullOrEmpty()) {
                    rfMagic.setEnableLoadMoreCompat(false)
                    toast("没有更多内容了")
                } else {
                    rfMagic.setEnableLoadMoreCompat(true)
                    mPageNo++
                    OcrAnyRecordtHelper.appendPage(ocrAnyRecordAdapter, it.list)
                }
            }
        })

        // Leaves mPageNo unchanged, so the next load-more asks for the same page again.
        vm.nextPageError.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************nextPageDataError, ${it.emsg}")
            rfMagic.finishLoadMoreCompat()
            finishLoad()
            toastOnFailed(it.emsg)
        })
    }

    private fun finishLoad() {
        if (activity!!.isFinishing) {
            return
        }
    }

    // Cancels any request the view model still has running.
    override fun onDestroy() {
        super.onDestroy()
        vm.cancelLoading()
    }
}
