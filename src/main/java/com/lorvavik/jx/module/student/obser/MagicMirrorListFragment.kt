/*
 * Shows one subject's list of knowledge items as a lazily loaded page inside a view pager under a
 * collapsible header, switching between loading, empty, error and data layouts. Arguments or saved
 * state supply the subject and a flag, and views, listeners and view-model observers are wired on
 * preload. The first page is requested only when the page is first shown. LiveData observers
 * receive first-page and next-page results, pick the layout, hand items to MMMainListHelper and
 * report the outcome through optional callbacks that carry the flag. Header updates from the host
 * resize the child layouts and the bottom padding; an update that arrives before first show is
 * held for up to two seconds and applied at first show.
 */
package com.lorvavik.jx.module.student.obser

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.updatePadding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.clearMinimumInterval
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.baseutil.listenLastChildViewPosition
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.common.CommonAbnormalLayout
import com.lorvavik.jx.lib.widget.common.CommonErrorLayout
import com.lorvavik.jx.lib.widget.common.SimpleLoadingProgressBar
import com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout
import com.lorvavik.jx.module.base.ui.OkayBasePageFragment
import com.lorvavik.jx.module.student.obser.bean.MMKnowledgeListResp
import com.lorvavik.jx.module.student.obser.bean.MMSubjectListResp
import com.lorvavik.jx.module.student.obser.vm.MagicMirrorListViewModel
import com.lorvavik.jx.module.student.obser.widgets.CustomNestedScrollView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MagicMirrorListFragment : OkayBasePageFragment() {

    override fun getTitle(): String {
        return subject?.subject_name ?: ""
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.mm_fragment_list
    }


    /**
     * Set from saved state or arguments in onCreatedPreloadForViewPager; stays null when the
     * bundle holds no Item, which makes the title empty and passes a null subjectId to the view
     * model.
     */
    private var subject: MMSubjectListResp.Item? = null

    /**
     * Passed unchanged to every status callback and saved and restored with the subject; no
     * loading step here reads it.
     */
    private var allSubjectFlag = false

    /**
     * Created on first use and scoped to this fragment's ViewModelStore.
     */
    private val vm: MagicMirrorListViewModel by lazy {
        ViewModelProviders.of(this).get(MagicMirrorListViewModel::class.java)
    }

    /**
     * Set only by notifyUpdateHeader and cleared in onDestroyView; used to ask the header to
     * update its task message before loads.
     */
    private var magicMirrorLayout: MagicMirrorLayoutInterface? = null

    /**
     * Host callbacks invoked with allSubjectFlag from initData and the observers; each is optional
     * and skipped when null.
     */
    var onEmptyData: ((allSubjectFlag: Boolean)->Unit)? = null
    var onHasData: ((allSubjectFlag: Boolean)->Unit)? = null
    var onLoading: ((allSubjectFlag: Boolean)->Unit)? = null
    var onLoadFailed: ((allSubjectFlag: Boolean)->Unit)? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXT_SUBJECT, subject)
        outState.putBoolean(EXT_ALL_SUBJECT, allSubjectFlag)
    }

    /**
     * Saved state is read before arguments, so a restored page keeps its subject. Views and
     * observers are wired here, but no request is sent until first show.
     */
    override fun onCreatedPreloadForViewPager(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            subject = savedInstanceState.getSerializable(EXT_SUBJECT) as? MMSubjectListResp.Item
            allSubjectFlag = savedInstanceState.getBoolean(EXT_ALL_SUBJECT, false)
        } else {
            subject = arguments?.getSerializable(EXT_SUBJECT) as? MMSubjectListResp.Item
            allSubjectFlag = arguments?.getBoolean(EXT_ALL_SUBJECT, false) ?: false
        }

        initView()
        initListener()
        initViewModel()
    }

    /**
     * If a header update was held before first show, it is applied before loading; otherwise the
     * page just loads.
     */
    override fun onFirstShowedLazyLoadForViewPager() {
        waitFixedMagicMirrorLayoutProvider?.run {
            fixLayout()
            this@MagicMirrorListFragment.initData()
        }?: kotlin.run {
            this@MagicMirrorListFragment.initData()
        }
    }

    /**
     * Header provider held by onHeaderOffsetChanged while the page has not been shown or its root
     * container has zero height; cleared once applied or two seconds after an early update.
     */
    private var waitFixedMagicMirrorLayoutProvider: MagicMirrorLayoutProvider? = null
    /**
     * -1 means not yet recorded; the first pass with a laid-out container stores its height and
     * bottom padding.
     */
    private var originRootHeight = -1
    private var originRootPaddingBottom = -1
    /**
     * Re-runs onHeaderOffsetChanged with the held provider and does nothing when none is held.
     */
    private fun fixLayout() {
        waitFixedMagicMirrorLayoutProvider?.run {
            val s = subject?.subject_name.toString()
            if (U.isDebugAPK()) {
                Log.i(s, "fixLayout()")
            }
            this@MagicMirrorListFragment.onHeaderOffsetChanged(this)
        }
    }

    /**
     * Registers the four state views with the layout switcher, then configures refresh, list and
     * empty text; retryLoading calls this again.
     */
    private fun initView() {
        view?.run {
            initLayoutChangeAble(
                this,
                findViewById(R.id.loading),
                findViewById(R.id.errorLayout),
                findViewById(R.id.emptyLayout),
                findViewById(R.id.dataLayout)
            )
        }
        initRefreshLayout()
        initRecyclerView()
        initEmptyView()
    }

    /**
     * Keeps the header for later task-message updates, then recomputes sizes for the new offset.
     */
    fun notifyUpdateHeader(layoutProvider: MagicMirrorLayoutProvider) {
        magicMirrorLayout = layoutProvider.getMagicMirrorLayout()
        onHeaderOffsetChanged(layoutProvider)
    }

    private fun onHeaderOffsetChanged(layoutProvider: MagicMirrorLayoutProvider) {
        val magicMirrorLayout = layoutProvider.getMagicMirrorLayout()
        val s = subject?.subject_name.toString()
        val totalScrollRange = magicMirrorLayout.getTotalScrollRange()
        val verticalOffset = magicMirrorLayout.getVerticalOffset()
        val viewPagerHeight = magicMirrorLayout.getViewPagerHeight()

        // Before first show the provider is held and the method returns; the coroutine drops it
        // after 2000 ms, so a first show later than that loads without fixLayout.
        if(!isFirstShowed){
            waitFixedMagicMirrorLayoutProvider = layoutProvider
            if (U.isDebugAPK()) {
                Log.i(s, "onHeaderOffsetChanged失败  fragment未展示过，需要fixLayout")
            }
            launch {
                delay(2000)
                if(waitFixedMagicMirrorLayoutProvider!=null){
                    waitFixedMagicMirrorLayoutProvider = null
                    if (U.isDebugAPK()) {
                        Log.i(subject?.subject_name.toString(), "delay 2_000，fixLayout失败，" +
                                "waitFixedMagicMirrorLayoutProvider过期")
                    }
                }
            }
            return
        }
        // A zero height means the container is not laid out yet; nothing changes and any held
        // provider stays held.
        val height = view!!.findViewById<FrameLayout>(R.id.mm_list_root_container).height
        height.apply {
            if (this != 0) {
                waitFixedMagicMirrorLayoutProvider = null
                val paddingBottom = view!!.findViewById<FrameLayout>(R.id.mm_list_root_container).paddingBottom
                paddingBottom.apply {
                    // Recorded only once, so later padding changes never overwrite the original
                    // values.
                    if (originRootHeight == -1) { originRootHeight = height }
                    if (originRootPaddingBottom == -1) { originRootPaddingBottom = this }

                    fixLayoutSize(viewPagerHeight)

                    //处理尺寸
                    if (view!!.findViewById<FrameLayout>(R.id.dataLayout).visibility == View.VISIBLE) {
                        // With the data layout visible, the bottom padding recorded on the first
                        // pass is restored.
                        view!!.findViewById<FrameLayout>(R.id.mm_list_root_container).updatePadding(
                            bottom = originRootPaddingBottom)
                    } else {
                        // With empty, error or loading showing, the padding equals
                        // totalScrollRange plus verticalOffset; for example, a range of 600 and an
                        // offset of -200 give 400.
                        val value = totalScrollRange + verticalOffset
                        view!!.findViewById<FrameLayout>(R.id.mm_list_root_container).updatePadding(
                            bottom = value)
                        if (U.isDebugAPK()) {
                            Log.i(subject?.subject_name.toString(), "paddingBottom:$value")
                        }
                    }
                }
            }
        }
    }

    /**
     * The view pager height only decides whether to reset: each layout whose height differs gets
     * MATCH_PARENT, and reassigning its params requests a new layout pass.
     */
    private fun fixLayoutSize(heightViewPager: Int) {
        //对齐尺寸
        view!!.findViewById<FrameLayout>(R.id.dataLayout).run {
            if(height!=heightViewPager){
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                view!!.findViewById<FrameLayout>(R.id.dataLayout).layoutParams = layoutParams
            }
        }
        view!!.findViewById<CustomNestedScrollView>(R.id.emptyLayout).run {
            if(this.height!=heightViewPager){
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                view!!.findViewById<CustomNestedScrollView>(R.id.emptyLayout).layoutParams = layoutParams
            }
        }
        view!!.findViewById<CustomNestedScrollView>(R.id.errorLayout).run {
            if(this.height!=heightViewPager){
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                view!!.findViewById<CustomNestedScrollView>(R.id.errorLayout).layoutParams = layoutParams
            }
        }
    }



    /**
     * Turning off single-line mode lets the empty message wrap at its line break.
     */
    private fun initEmptyView() {
        view!!.findViewById<CommonAbnormalLayout>(R.id.emptyLayoutInner).tv2.apply {
            setSingleLine(false)
            text = "没有薄弱的知识点\n使用魔拍找到它们吧！"
        }
    }



    /**
     * Load-more is off in the refresh layout because paging is driven by the list's scroll
     * listener; initListener later installs its own refresh listener on this same layout.
     */
    private fun initRefreshLayout() {
        view!!.findViewById<OKRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        view!!.findViewById<OKRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        view!!.findViewById<OKRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                view!!.findViewById<OKRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                vm.loadFirstPage(subjectId)
            }
        })
    }

    /**
     * Both decorations apply the same itemLR inset on the left and right and none on the top or
     * bottom.
     */
    private val itemDecorationWhenTabVisible by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(itemLR, 0, itemLR, 0)
            }
        }
    }
    private val itemDecorationWhenTabGone by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(itemLR, 0, itemLR, 0)
            }
        }
    }

    private fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // Index 0 throws when no decoration is attached yet, and the empty catch absorbs that; on
        // a repeat initView it removes the earlier decoration so the insets do not stack.
        try {view!!.findViewById<RecyclerView>(R.id.recyclerView).removeItemDecorationAt(0)}catch (e:Exception){}

        //初始化TabVisibility
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecorationWhenTabVisible)
    }

    companion object {

        /**
         * Arguments carry the subject and flag, so a recreated fragment reads them again in
         * onCreatedPreloadForViewPager.
         */
        fun newInstance(subject: MMSubjectListResp.Item, onlyShowAllSubjectFlag: Boolean): MagicMirrorListFragment {
            val fragment = MagicMirrorListFragment()
            val bundle = Bundle()
            bundle.putSerializable(EXT_SUBJECT, subject)
            bundle.putBoolean(EXT_ALL_SUBJECT, onlyShowAllSubjectFlag)
            fragment.arguments = bundle
            return fragment
        }

        //可复用的左右padding间隔
        val itemLR = U.dp2px(15)
        private const val EXT_SUBJECT = "__subject"
        private const val EXT_ALL_SUBJECT = "__all_subject"
    }

    /**
     * Its hasMoreData value gates load-more in the scroll listener.
     */
    private val listHelper = MMMainListHelper()

    //无论是第一页还是第二页，listhelper服用，只是不同调用的时机传入不同的数据
    private fun initListener() {
        // Refresh asks the header to update its task message, then reloads page one; finishLoad
        // ends the refresh animation when the result arrives.
        view!!.findViewById<OKRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                magicMirrorLayout?.updateNewTaskMessage()
                vm.loadFirstPage(subjectId)
            }
        })

        view!!.findViewById<RecyclerView>(R.id.recyclerView).listenLastChildViewPosition { lastViewID: Int ->
            if (lastViewID > 3) return@listenLastChildViewPosition
            // Load-more proceeds only when the reported value is 3 or less, no request is in
            // flight and the helper reports more data.
            if (vm.isLoading || !listHelper.hasMoreData) return@listenLastChildViewPosition

            //5秒内只触发一次加载更多
            val key = "${hashCode()}_loadmore"
            // The timestamp is kept per fragment instance under a key built from hashCode. A
            // missing value reads as 0, so the first attempt passes. With a last time of 8000 ms,
            // a scroll at 12000 gives 4000 and is skipped; a scroll at 13500 gives 5500 and loads.
            val lastTime = getKeyValue(this, key) as? Long ?: 0L
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastTime > 5000) {

                //判断一下网络，如果断网，动作要停止，同时toast提醒用户网络已断开
                if(U.isNetworkAvailable()){
                    magicMirrorLayout?.updateNewTaskMessage()

                    listHelper.makeBottomItemLoading( view!!.findViewById<RecyclerView>(R.id.recyclerView))

                    vm.loadNextPage(subjectId)
                }else{
                    listHelper.makeBottomItemError(view!!.findViewById<RecyclerView>(R.id.recyclerView))
                    toastNetworkError()
                }
                // Stored for online and offline attempts alike, so after an offline error the next
                // attempt also waits five seconds.
                setKeyValue(this, key, currentTimeMillis)
            }
        }
        // Retry rebuilds the state views and loads page one again.
        view!!.findViewById<CommonErrorLayout>(R.id.errorLayoutInner).setRetryClickListener { retryLoading() }
        // The error and empty content are rescaled after each layout so they fit a short
        // container.
        view!!.findViewById<CommonErrorLayout>(R.id.errorLayoutInner).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                view!!.findViewById<CommonErrorLayout>(R.id.errorLayoutInner).fixScale()
            }

        })
        view!!.findViewById<CommonAbnormalLayout>(R.id.emptyLayoutInner).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                view!!.findViewById<CommonAbnormalLayout>(R.id.emptyLayoutInner).fixScale()
            }

        })
    }


    /**
     * 256 dp converted to pixels: below this height the error and empty content are shrunk.
     */
    private val ERROR_AND_EMPTY_MIN_HEIGHT = U.dp2px(256).toFloat()

    private fun View.fixScale(){
        if (visibility != View.VISIBLE) {
            return
        }
        if (height == 0) {
            return
        }

        // The scale is height divided by the minimum, capped at 1; for example, if the minimum is
        // 768 px, a 576 px view is scaled to 0.75.
        val div = height / ERROR_AND_EMPTY_MIN_HEIGHT
        if (div < 1f) {
            scaleX = div
            scaleY = div
        } else {
            scaleX = 1f
            scaleY = 1f
        }
    }

    /**
     * Shows the loading view and notifies the header and host before requesting page one; the
     * result arrives in the observers set up by initViewModel.
     */
    private fun initData() {
        view?.run {
            showLoadingLayout(this)
        }

        magicMirrorLayout?.updateNewTaskMessage()

        onLoading?.invoke(allSubjectFlag)

        vm.loadFirstPage(subjectId)
    }

    private fun initViewModel() {
        // Each observer first calls finishLoad. A null or empty first page shows the empty layout;
        // otherwise the data layout is shown and filled with the items.
        vm.firstPageData.observe(viewLifecycleOwner, Observer<List<MMKnowledgeListResp.Item>> { list ->
            finishLoad()
            if (list == null || list.isEmpty()) {
                notifyEmptyData()
                view?.run {
                    showEmptyLayout(this)
                }
                return@Observer
            }

            notifyHasData()
            view?.run {
                showDataLayout(this)
            }
            listHelper.makeFirstPage(view!!.findViewById(R.id.recyclerView),list)
        })
        // If the list is already visible, as after a pull-to-refresh, only a toast appears and the
        // old items stay; otherwise the error layout is shown and the failure callback runs.
        vm.firstPageError.observe(viewLifecycleOwner, Observer<OkayHttpMeta> { meta ->
            finishLoad()
            view!!.findViewById<FrameLayout>(R.id.dataLayout).run {
                if(visibility == View.VISIBLE){
                    toastOnFailed(meta.emsg)
                    return@Observer
                }
            }
            notifyFailed()
            view?.run {
                showErrorLayout(this)
            }
        })
        // An empty next page marks the footer as having no more items; otherwise the items are
        // appended.
        vm.nextPageData.observe(viewLifecycleOwner, Observer<List<MMKnowledgeListResp.Item>> { list ->
            finishLoad()
            if (list == null || list.isEmpty()) {
                listHelper.makeBottomItemNoMore(view!!.findViewById<RecyclerView>(R.id.recyclerView))
                return@Observer
            }

            listHelper.appendPage( view!!.findViewById(R.id.recyclerView),list)
        })
        // A next-page failure keeps the list and shows the footer error plus a toast.
        vm.nextPageError.observe(viewLifecycleOwner, Observer<OkayHttpMeta> { meta ->
            finishLoad()
            listHelper.makeBottomItemError( view!!.findViewById(R.id.recyclerView))
            toastOnFailed(meta.emsg)
        })
    }

    val subjectId: String?
        get() = subject?.subject_id

    /**
     * Ignored before first show, after the activity is detached or while the loading view is
     * visible. From the error or empty layout it reloads through the loading view; from data it
     * scrolls to the top and starts a pull-to-refresh.
     */
    fun refresh() {
        if (!isFirstShowed) {
            return
        }

        if (hasDetachedActivity) {
            return
        }


        if (isLoading()) {
            return
        }
        if (needRetryLoading()) retryLoading()
        else
            scrollToTopAndDownPullRefresh()
    }

    private fun retryLoading() {
        finishLoad()
        initView()
        initData()
    }

    /**
     * autoRefresh fires the refresh listener on this layout, which loads page one.
     */
    private fun scrollToTopAndDownPullRefresh() {
        finishLoad()
        view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        view!!.findViewById<OKRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * Returns early once the activity is detached. Otherwise it cancels any load and ends the
     * refresh animation only when one is running.
     */
    private fun finishLoad() {
        if (hasDetachedActivity) {
            return
        }
        vm.cancelLoading()
        when (view!!.findViewById<OKRefreshLayout>(R.id.refreshLayout).state) {
            RefreshState.Refreshing -> {
                vm.cancelLoading()
                view!!.findViewById<OKRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }

            else -> {
            }
        }
        // Clears the load-more throttle ("<hashCode>_loadmore" on this page), so the next scroll to
        // the end loads at once.
        clearMinimumInterval("loadmore")
    }

    /**
     * True when the error or empty layout is visible, so refresh rebuilds the page instead of
     * pull-refreshing.
     */
    private fun needRetryLoading(): Boolean {
        if (view!!.findViewById<CustomNestedScrollView>(R.id.errorLayout).visibility == View.VISIBLE ||
            view!!.findViewById<CustomNestedScrollView>(R.id.emptyLayout).visibility == View.VISIBLE
        )
            return true
        return false
    }

    /**
     * notifyHasData and notifyEmptyData always return false; notifyFailed returns true only when a
     * failure callback is set.
     */
    private fun notifyHasData(): Boolean {
        this.onHasData?.invoke(allSubjectFlag)
        return false
    }

    private fun notifyEmptyData(): Boolean {
        this.onEmptyData?.invoke(allSubjectFlag)
        return false
    }

    private fun notifyFailed():Boolean{
        this.onLoadFailed?.run {
            this.invoke(allSubjectFlag)
            return true
        }
        return false
    }
    /**
     * Visibility of the loading view serves as the first-page-loading flag for refresh().
     */
    private fun isLoading(): Boolean {
        if (view!!.findViewById<SimpleLoadingProgressBar>(R.id.loading).visibility == View.VISIBLE) {
            return true
        }
        return false
    }


    /**
     * Drops the host callbacks and header reference together with the view.
     */
    override fun onDestroyView() {
        onHasData = null
        onEmptyData = null
        onLoadFailed = null
        magicMirrorLayout = null

        super.onDestroyView()
    }


    /**
     * No action on visibility changes; loading is driven by first show and refresh().
     */
    override fun onVisibleChangedForViewPager(isVisible: Boolean) {

    }

    /**
     * 当mainActivityViewPager节点tab显示与不显示的时候修改recyclerViewItem距离上下的间隔即可
     */
    fun onTabVisibleChanged(tabVisible:Boolean) {
        // Removing a decoration that is not attached does nothing, so removing both first leaves
        // exactly one attached, whichever state was active before.
        if(tabVisible) {
            //有Tab的版本
            view!!.findViewById<RecyclerView>(R.id.recyclerView).run {
                removeItemDecoration(itemDecorationWhenTabVisible)
                removeItemDecoration(itemDecorationWhenTabGone)
                addItemDecoration(itemDecorationWhenTabVisible)
            }
        } else {
            //无Tab的版本
            view!!.findViewById<RecyclerView>(R.id.recyclerView).run {
                removeItemDecoration(itemDecorationWhenTabVisible)
                removeItemDecoration(itemDecorationWhenTabGone)
                addItemDecoration(itemDecorationWhenTabGone)
            }
        }
    }

}
