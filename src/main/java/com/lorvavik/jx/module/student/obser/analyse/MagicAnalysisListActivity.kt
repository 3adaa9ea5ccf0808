/*
 * Shows a paged list of photo records in a RecyclerView, switching one container between loading,
 * error, empty and data layouts. onCreate sets up the views, registers observers on the view
 * model's four LiveData streams, and then asks for the first page. The observers pick the layout
 * to show and pass rows to MagicPhotoListHelper, which fills the shared AnalysisAdapter. Load-more
 * requests use MagicPhotoListHelper.lastTaskId as the paging key, and onDestroy cancels any
 * pending loading.
 */
package com.lorvavik.jx.module.student.obser.analyse

import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.common.CommonAbnormalLayout
import com.lorvavik.jx.lib.widget.common.CommonErrorLayout
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.adapter.AnalysisAdapter
import com.lorvavik.jx.module.student.obser.helper.MagicPhotoListHelper
import com.lorvavik.jx.module.student.obser.vm.LearningAnalysisListViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class MagicAnalysisListActivity : OkayBaseActivity() {
    /**
     * The view model is created lazily through ViewModelProviders and scoped to this activity, so
     * it is built the first time initListener or initViewModel touches it.
     */
    private val vm: LearningAnalysisListViewModel by lazy {
        ViewModelProviders.of(this)[LearningAnalysisListViewModel::class.java]
    }

    var TAG: String = MagicAnalysisListActivity::class.java.simpleName

    /**
     * Both lateinit fields are assigned in initListRv, which onCreate runs before initViewModel,
     * because the page observers pass analysisAdapter to the helper.
     */
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var analysisAdapter: AnalysisAdapter

    /**
     * The call order matters: the layout states must be registered before showLoadingLayout, and
     * the adapter must exist before the observers need it. The observers are registered before
     * initData starts the first request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.obser_activity_learning_analysis_listpage)

        initTitleLayout()
        initView()
        initEmptyView()
        initListRv()
        initListener()
        initViewModel()
        initData()
    }

    private fun initTitleLayout() {
        findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
            it.setShowBackArrow(true)
            it.setTitleString("魔拍记录")
            it.setBackArrowPressed { finish() }
        }
    }

    private fun initEmptyView() {
        // Turning off single-line mode lets the empty-state message wrap instead of being cut off.
        findViewById<CommonAbnormalLayout>(R.id.emptyLayout).tv2.setSingleLine(false)
        findViewById<CommonAbnormalLayout>(R.id.emptyLayout).tv2.text = "没有魔拍记录"
        findViewById<CommonAbnormalLayout>(R.id.emptyLayout).iv.setImageResource(R.drawable.obser_learning_analysis_empty)
    }

    private fun initView() {
        // Registers the container with its loading, error, empty and data children, so the later
        // showXLayout calls on the container can switch between them.
        initLayoutChangeAble(
            findViewById(R.id.container),
            findViewById(R.id.loading),
            findViewById(R.id.errorLayout),
            findViewById(R.id.emptyLayout),
            findViewById(R.id.dataLayout)
        )

        showLoadingLayout(findViewById(R.id.container))
        // Only load-more is enabled and pull-to-refresh is off, so the first page is reloaded only
        // through the error layout's retry button.
        findViewById<OKRefreshLayout>(R.id.rfMagic).setEnableLoadMore(true)
        findViewById<OKRefreshLayout>(R.id.rfMagic).setEnableRefresh(false)
    }

    private fun initListener() {
        findViewById<OKRefreshLayout>(R.id.rfMagic).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                Log.d(TAG, "开始加载下一页了............")
                vm.loadNextPage(MagicPhotoListHelper.lastTaskId)
            }
        })
        // On retry with a network connection, the first page is requested again, and initView runs
        // again to bring back the loading layout. Without a connection, only a network-error toast
        // appears.
        findViewById<CommonErrorLayout>(R.id.errorLayout).setRetryClickListener {
            if (U.isNetworkAvailable()) {
                initData()
                initView()
            } else {
                toastNetworkError()
            }
        }

    }

    private fun initViewModel() {
        // A null or empty first page shows the empty layout. Otherwise the data layout is shown
        // and the helper loads the rows into the adapter.
        vm.firstPageData.observe(this, Observer {
            Log.d(TAG, "*****************firstPageData, list.size: ${it?.size} ")
            finishLoad()
            if (it.isNullOrEmpty()) {
                showEmptyLayout(findViewById(R.id.container))
            } else {
                showDataLayout(findViewById(R.id.container))
                MagicPhotoListHelper.getFirstPage(analysisAdapter, it)
            }
        })

        vm.firstPageError.observe(this, Observer {
            Log.d(TAG, "*****************firstPageDataError, ${it.emsg}")
            finishLoad()
            showErrorLayout(findViewById(R.id.container))
        })

        // finishLoadMore stops the footer spinner in both branches. An empty next page only shows
        // the "no more data" toast and leaves the current rows as they are.
        vm.nextPageData.observe(this, Observer {
            Log.d(TAG, "*****************nextPageData, list.size: ${it?.size} ")
            finishLoad()
            findViewById<OKRefreshLayout>(R.id.rfMagic).finishLoadMore()
            if (it.isNullOrEmpty()) {
                toast("无更多数据")
            } else {
                MagicPhotoListHelper.appendPage(analysisAdapter, it)
            }
        })

        // A failed next page keeps the rows already loaded. It only ends the footer and shows the
        // server message.
        vm.nextPageError.observe(this, Observer {
            Log.d(TAG, "*****************nextPageDataError, ${it.emsg}")
            findViewById<OKRefreshLayout>(R.id.rfMagic).finishLoadMore()
            finishLoad()
            toastOnFailed(it.emsg)
        })
    }

    private fun initData() {
        vm.loadFirstPage()
    }

    private fun finishLoad() {
        if (isFinishing) {
            return
        }

    }

    /**
     * Cancels the view model's requests that are still in progress once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        vm.cancelLoading()
    }

    private fun initListRv() {
        analysisAdapter = AnalysisAdapter(this)
        findViewById<RecyclerView>(R.id.rvMagicRecord).adapter = analysisAdapter
        // A LinearLayoutManager built from just the context lays the records out as a vertical
        // list.
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvMagicRecord).layoutManager = linearLayoutManager
    }


}
