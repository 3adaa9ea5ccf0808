/*
 * Shows one paged list chosen by `type`, driven by `StuLivingListViewModel`. Four LiveData streams
 * (first-page data and error, next-page data and error) switch between the loading, error, empty
 * and data layouts and feed `ListHelper`. Pull-to-refresh, the error layout's retry button and
 * `refresh()` reload the first page, and a scroll listener requests the next page. `type` must be
 * set before the view is created, and loading begins here only if `loadOnInitialized` is set;
 * otherwise the caller must call `startLoad()`.
 */
package com.lorvavik.jx.module.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.clearMinimumInterval
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.baseutil.ext.visibilityGone
import com.lorvavik.jx.lib.baseutil.ext.visibilityShow
import com.lorvavik.jx.lib.baseutil.listenLastChildViewPosition
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.module.base.commonLogic.VideoPlayPageEvent
import com.lorvavik.jx.module.base.ui.OkayBaseFragment
import com.lorvavik.jx.module.student.bean.StuLivingListResp
import com.lorvavik.jx.module.student.vm.StuLivingListViewModel
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.stu_fragment_living_list.*

class StudentLivingListSubFragment : OkayBaseFragment() {

    // Stays null until `initViewModel`, so the `vm?.` calls before that do nothing.
    private var vm: StuLivingListViewModel? = null
    private val listHelper = ListHelper()

    // Read once in `onActivityCreated`; setting it later has no effect on the initial load.
    var loadOnInitialized = false
    // Null means no view is inflated and no setup runs; later code relies on `type!!` being
    // non-null.
    var type: Int? = null
    // Makes `startLoad` request the first page at most once; `refresh`, retry and pull-to-refresh
    // bypass it.
    private var loadStarted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a view, the synthetic view references are unusable, which is why
        // `onActivityCreated` also returns early.
        if (type == null)
            return null
        return inflater.inflate(R.layout.stu_fragment_living_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (type == null)
            return

        // Observers are attached before `startLoad`, so the first response has a receiver.
        initViewModel()
        initView()
        if (loadOnInitialized)
            startLoad()

        VideoPlayPageEvent.register(listHelper.videoEventListener)
    }

    // Does nothing if `type` is unset or a load was already started.
    fun startLoad() {
        val safeType = type ?: return
        if (loadStarted)
            return
        loadStarted = true
        vm?.loadFirstPage(safeType)
    }

    // Ignored while the loading layout is visible; an error or empty screen triggers a full
    // reload, and otherwise the list scrolls to the top and refreshes.
    fun refresh() {
        if (hasDetachedActivity)
            return
        if (isLoading()) //如果正在加载中则不做任何刷新处理
            return
        if (needRetryLoading()) //如果需要重新加载
            retryLoading()
        else
            scrollToTopAndDownPullRefresh()
    }

    private fun scrollToTopAndDownPullRefresh() {
        // Ends any running refresh and clears the helper's lists before `autoRefresh` fires the
        // refresh listener, which calls `loadFirstPage`.
        finishLoad()
        recyclerView.scrollToPosition(0)
        refreshLayout.autoRefresh()
    }

    private fun retryLoading() {
        // `initView` shows the loading layout again and sets the listeners again before the first
        // page is requested.
        finishLoad()
        initView()
        initData()
    }

    private fun initData() {
        vm?.loadFirstPage(type!!)
    }

    private fun needRetryLoading(): Boolean {
        return errorLayout.visibility == View.VISIBLE || emptyLayout.visibility == View.VISIBLE
    }

    private fun isLoading(): Boolean {
        return loading.visibility == View.VISIBLE
    }

    private fun initView() {
        // Registers the four layouts that the show*Layout extensions switch between; loading is
        // shown first.
        view?.initLayoutChangeAble(loading, errorLayout, emptyLayout, dataLayout)
        view?.showLoadingLayout()

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity ?: GlobalApplication.getApplication())
        refreshLayout.setEnableLoadMore(false) //禁止刷新控件的自动加载下一页，只在recyclerView滚动到底部附近时才加载下一页数据

        refreshLayout.setOnRefreshListener {
            vm?.loadFirstPage(type!!)
        }
        // Continues only when the reported position is 3 or less, for example 4 is ignored.
        recyclerView.listenLastChildViewPosition { lastChildVisiblePos ->
            if (lastChildVisiblePos > 3) {
                return@listenLastChildViewPosition
            }

            // Skips the request when there are no more pages, no view model exists, or a request
            // is already running.
            if (!listHelper.hasMoreData || vm == null || vm!!.isLoading()) {
                return@listenLastChildViewPosition
            }
            //3秒内不重复触发加载下一页
            val key = "${this.hashCode()}_loadmore"
            val lastLoadMoreTime = getKeyValue(key) as? Long
            val currentTimeMillis = System.currentTimeMillis()
            // A missing timestamp counts as 0, so the first attempt passes. If the last attempt
            // was at 10000 ms, an attempt at 12500 is skipped (2500 ms) and one at 13500 proceeds
            // (3500 ms).
            if ((currentTimeMillis - (lastLoadMoreTime ?: 0)) > 3000) {
                if (U.isNetworkAvailable()) {
                    listHelper.makeBottomLoading(recyclerView)
                    vm?.loadNextPage(type!!)
                } else {
                    listHelper.makeBottomError(recyclerView)
                }
                // The timestamp is also stored when offline, so the bottom error footer is shown
                // at most once every 3 seconds.
                setKeyValue(key, currentTimeMillis)
            }
        }

        // Runs after layout; any type other than 1 or 2 gets empty tip text.
        emptyLayout.post {
            val tvTips = emptyLayout.tv1
            tvTips.text = when (type) {
                1 -> "\u6682\u65e0\u5f85\u5b66\u5185\u5bb9"
                2 -> "\u6682\u65e0\u5f80\u671f\u5185\u5bb9"
                else -> ""
            }

            emptyLayout.tv1.visibilityShow()
            emptyLayout.tv2.visibilityGone()
        }

        // When offline it only shows a toast and stays on the error layout.
        errorLayout.setRetryClickListener {
            if (!U.isNetworkAvailable()) {
                toastNetworkError()
                return@setRetryClickListener
            }
            view?.showLoadingLayout()
            vm?.loadFirstPage(type!!)
        }
    }

    private fun initViewModel() {
        vm = ViewModelProviders.of(this).get(StuLivingListViewModel::class.java)
        vm?.firstPageData?.observe(viewLifecycleOwner, Observer<MutableList<StuLivingListResp.Data>?> {
            finishLoad()
            // A null or empty first page shows the empty layout instead of clearing the list.
            if (it == null || it.isEmpty()) {
                view?.showEmptyLayout()
            } else {
                view?.showDataLayout()
                listHelper.makeFirstPage(recyclerView, it, type!!)
            }
        })
        vm?.firstPageError?.observe(viewLifecycleOwner, Observer<OkayHttpMeta> {
            finishLoad()
            // A visible loading layout means an initial load or a retry, so the error layout
            // replaces it. A failed pull-to-refresh keeps the existing data and only shows a
            // toast.
            if (loading.visibility == View.VISIBLE) {
                view?.showErrorLayout()
            } else {
                toastOnFailed(it.emsg)
            }
        })
        vm?.nextPageData?.observe(viewLifecycleOwner, Observer<MutableList<StuLivingListResp.Data>?> {
            clearMinimumInterval(this@StudentLivingListSubFragment, "loadmore")
            // A null or empty next page ends paging with a no-more footer; otherwise the items are
            // appended.
            if (it == null || it.isEmpty()) {
                listHelper.makeBottomNoMore(recyclerView, type!!)
            } else {

                listHelper.appendData(recyclerView, it, type!!)
            }
        })
        vm?.nextPageError?.observe(viewLifecycleOwner, Observer<OkayHttpMeta> {
            // Ends any refresh, then swaps the bottom footer to an error state.
            finishLoad()
            listHelper.makeBottomError(recyclerView)
            toastOnFailed(it.emsg)
        })
    }

    fun getLiveType(): Int? {
        return type
    }

    private fun finishLoad() {
        // Skipped once the activity is detached, because the views used below may no longer exist.
        if (hasDetachedActivity)
            return

        listHelper.livingList.clear()
        listHelper.notStartList.clear()

        // `finishRefresh` is called only while a refresh is actually running.
        when (refreshLayout.state) {
            RefreshState.Refreshing -> {
                refreshLayout.finishRefresh()
            }
            else -> {}
        }
        clearMinimumInterval(this@StudentLivingListSubFragment, "loadmore")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in `onActivityCreated`.
        VideoPlayPageEvent.unregister(listHelper.videoEventListener)
    }
}
