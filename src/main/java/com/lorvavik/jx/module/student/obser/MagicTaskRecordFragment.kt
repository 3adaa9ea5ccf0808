/*
 * Shows a paged list of magic task records in a RecyclerView inside a load-more layout, switching
 * one container among loading, error, empty and data views. onActivityCreated wires the views,
 * list, listeners and LiveData observers, then asks the view model for page 1. Results come back
 * through four LiveData streams: first-page data, first-page error, next-page data and next-page
 * error. The load-more listener and the observers share mPageNo and mIsAll. Each response sets
 * mIsAll, which decides whether load-more asks for a new page, and mPageNo is rolled back when a
 * next page fails.
 */
package com.lorvavik.jx.module.student.obser

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.common.CommonAbnormalLayout
import com.lorvavik.jx.lib.widget.common.CommonErrorLayout
import com.lorvavik.jx.lib.widget.common.SimpleLoadingProgressBar
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.ui.OkayBaseFragment
import com.lorvavik.jx.module.student.obser.adapter.MagicTaskRecordAdapter
import com.lorvavik.jx.module.student.obser.helper.MagicTaskRecordListHelper
import com.lorvavik.jx.module.student.obser.vm.MagicTaskRecordModel
import kotlinx.android.synthetic.main.magic_task_record.*

class MagicTaskRecordFragment : OkayBaseFragment() {

    var TAG: String = MagicAnyRecordFragment::class.java.simpleName

    // Created on first access, which happens in initViewModel, and scoped to this fragment through
    // ViewModelProviders.
    private val vm: MagicTaskRecordModel by lazy {
        ViewModelProviders.of(this).get(MagicTaskRecordModel::class.java)
    }

    lateinit var linearLayoutManager: LinearLayoutManager
    // Page number of the last page requested; it is reset to 1 by initData and only grows when
    // mIsAll is 2.
    var mPageNo: Int = 1
    // Copied from each response's isAll. While it is still 0, before the first page arrives,
    // pulling to load more sends no request.
    var mIsAll: Int = 0
    lateinit var magicTaskRecordAdapter: MagicTaskRecordAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.magic_task_record, container, false)
    }

    // initListRv runs before initViewModel, so the lateinit adapter exists before any observer can
    // hand it rows.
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
        // Registers the five views with the layout-switching helpers, which the later showLoading,
        // showEmpty, showError and showData calls rely on.
        initLayoutChangeAble(
            container as FrameLayout,
            loading as SimpleLoadingProgressBar,
            errorLayout as CommonErrorLayout,
            emptyLayout as CommonAbnormalLayout,
            dataLayout as FrameLayout
        )
        showLoadingLayout(container as FrameLayout)
        rfMagic.setEnableLoadMore(true)
        // Only load-more is enabled, so page 1 is reloaded only through initData or the
        // error-layout retry.
        rfMagic.setEnableRefresh(false)
    }

    private fun initEmptyView() {
        emptyLayout.tv2.setSingleLine(false)
        emptyLayout.tv1.text = "没有魔拍记录"
        emptyLayout.tv2.text = "使用魔拍诊断薄弱知识点！"
        emptyLayout.iv.setImageResource(R.drawable.obser_learning_analysis_empty)
    }

    private fun initData() {
        //初始化数据
        mPageNo = 1
        vm.loadFirstPage(mPageNo)
    }


    private fun initListRv() {
        magicTaskRecordAdapter = MagicTaskRecordAdapter(activity)
        rvMagicRecord.adapter = magicTaskRecordAdapter
        linearLayoutManager = LinearLayoutManager(activity)
        rvMagicRecord.layoutManager = linearLayoutManager
    }

    private fun initListener() {

        rfMagic.setOnLoadMoreListener {
            // With 1, the current page number is sent again. With 2, it is pre-incremented, so
            // after page 1 the request is for page 2.
            if (mIsAll == 1) {
                vm.loadNextPage(mIsAll, mPageNo)
            } else if (mIsAll == 2) {
                vm.loadNextPage(mIsAll, ++mPageNo)
            }

        }

        errorLayout.setRetryClickListener {
            // initData sends the request before initView shows the loading layout again; observer
            // results arrive later on the main thread.
            if (U.isNetworkAvailable()) {
                initData()
                initView()
            } else {
                toastNetworkError()
            }

        }
    }


    private fun initViewModel() {
        //初始化viewModel
        vm.firstPageData.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************firstPageData, list.size: ${it!!.list} ")
            mIsAll = it.isAll

            finishLoad()
            // A null list and an empty list both show the empty layout.
            if (it.list.isNullOrEmpty()) {
                showEmptyLayout(container as FrameLayout)
            } else {
                showDataLayout(container as FrameLayout)
                MagicTaskRecordListHelper.getFirstPage(magicTaskRecordAdapter, it.list)
            }
        })

        vm.firstPageError.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************firstPageDataError, ${it.emsg}")
            finishLoad()
            showErrorLayout(container as FrameLayout)
        })

        vm.nextPageData.observe(viewLifecycleOwner, Observer {
            // When the last response reported 1, any next-page result only produces a toast and
            // its rows are not appended.
            if (mIsAll == 1) {
                toast("没有更多内容了")
            } else if (mIsAll == 2) {
                it?.list?.apply {
                    MagicTaskRecordListHelper.appendPage(magicTaskRecordAdapter, this)
                }
                mIsAll = it?.isAll!!
            }
            finishLoad()
            rfMagic.finishLoadMore()
        })

        vm.nextPageError.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************nextPageDataError, ${it.emsg}")
            // Undoes the pre-increment from the load-more listener: a failed request for page 2
            // sets mPageNo back to 1, so the next pull asks for page 2 again.
            if (mIsAll == 2) {
                mPageNo--
            }
            rfMagic.finishLoadMore()
            finishLoad()
            toastOnFailed(it.emsg)
        })
    }


    private fun finishLoad() {
        if (!activity!!.isFinishing) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the view model's pending requests when the fragment is destroyed.
        vm.cancelLoading()
    }
}
