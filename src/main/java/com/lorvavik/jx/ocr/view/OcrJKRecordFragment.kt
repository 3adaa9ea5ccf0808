/*
 * Shows a paged list of records in a RecyclerView, with loading, error, empty and data states
 * switched inside one container. onActivityCreated sets up the views, list, listeners and LiveData
 * observers, then asks the view model for the first page. Observers route the first-page and
 * next-page results to the state layouts, and the list is filled through OcrJkRecordHelper. More
 * pages are fetched only through the load-more gesture.
 */
package com.lorvavik.jx.ocr.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrJkRecordAdapter
import com.lorvavik.jx.ocr.model.OcrJkRecordModel
import com.lorvavik.jx.ocr.util.OcrJkRecordHelper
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
import kotlinx.android.synthetic.main.ocr_fragment_jk_record.*

class OcrJKRecordFragment : OkayBaseFragment() {

    // Scoped to this fragment through ViewModelProviders, so the same instance is returned on
    // every access and survives configuration changes.
    private val vm by lazy {
        ViewModelProviders.of(this).get(
            OcrJkRecordModel::class.java
        )
    }
    lateinit var ocrJkRecordAdapter: OcrJkRecordAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.ocr_fragment_jk_record, container, false)!!
    }

    // The order matters: the adapter and observers exist before initData requests the first page,
    // so its result has a list and an observer to land in.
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
        // Registers the four child layouts so the show*Layout calls can switch which one is
        // visible; loading is shown until the first page answers.
        container.initLayoutChangeAble(
            loading, errorLayout, emptyLayout, dataLayout
        )
        container.showLoadingLayout()
        // Only load-more is active; pull-to-refresh is off, so the first page reloads only through
        // initData or the retry button.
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
        vm.loadFirstPage()
    }


    private fun initListRv() {
        ocrJkRecordAdapter = OcrJkRecordAdapter(activity)
        rvMagicRecord.adapter = ocrJkRecordAdapter
        linearLayoutManager = LinearLayoutManager(activity)
        rvMagicRecord.layoutManager = linearLayoutManager
    }

    private fun initListener() {
        rfMagic.setOnLoadMoreListenerCompat {
            vm.loadNextPage()
        }

        // Retry reloads only when the network is available; otherwise the error layout stays up
        // and a network toast appears.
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
        // A null result or an empty list shows the empty layout; any records switch to the data
        // layout and fill the adapter as the first page.
        vm.firstPageData.observe(viewLifecycleOwner, Observer { data ->
            finishLoad()

            data?.apply {
                if (list.isNullOrEmpty()) {
                    container.showEmptyLayout()
                } else {
                    container.showDataLayout()
                    OcrJkRecordHelper.getFirstPage(ocrJkRecordAdapter, list)
                }
            } ?: run {
                container.showEmptyLayout()
            }
        })

        // The error layout holds the retry button wired in initListener.
        vm.firstPageError.observe(viewLifecycleOwner, Observer { meta ->
            finishLoad()
            container.showErrorLayout()
        })

        // The load-more footer is always stopped first. An empty page disables further load-more
        // after a toast, a non-empty one appends and keeps it enabled, and null data leaves the
        // setting as it was.
        vm.nextPageData.observe(viewLifecycleOwner, Observer { data ->
            finishLoad()
            rfMagic.finishLoadMoreCompat()

            data?.apply {
                if (list.isNullOrEmpty()) {
                    toast("没有更多内容了")
                    rfMagic.setEnableLoadMoreCompat(false)
                } else {
                    rfMagic.setEnableLoadMoreCompat(true)
                    OcrJkRecordHelper.appendPage(ocrJkRecordAdapter, list)
                }
            }
        })

        // A failed next page keeps the already shown items and only reports meta.emsg.
        vm.nextPageError.observe(viewLifecycleOwner, Observer { meta ->
            rfMagic.finishLoadMoreCompat()
            finishLoad()
            toastOnFailed(meta.emsg)
        })
    }

    private fun finishLoad() {
        if (activity!!.isFinishing) {
            return
        }
    }


    // Stops any pending page load when the fragment is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        vm.cancelLoading()

    }

    // Returns null and shows nothing when the fragment has no context.
    private fun toast(msg: String) = context?.let {
        toast(it, msg)
    }
}
