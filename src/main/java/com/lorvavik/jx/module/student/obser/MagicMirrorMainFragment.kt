/*
 * Shows a per-subject list screen under a collapsing header, with one MagicMirrorListFragment page
 * per subject in a view pager and a matching tab bar. onActivityCreated shows the loading state
 * and asks the view model for the subject list. Its observer either shows the empty state or
 * builds the pages, tabs and adapter, then wires each page's callbacks in buildBridge. Each screen
 * state is stored only as view visibility, and the refresh logic reads that visibility back. The
 * header's scroll collapsing is switched on and off in step with the state, and layoutInterface
 * lets pages drive the header.
 */
package com.lorvavik.jx.module.student.obser

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.postDelayed
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.log.OkayLog
import com.lorvavik.jx.lib.widget.common.CommonErrorLayout
import com.lorvavik.jx.lib.widget.common.ControlViewPager
import com.lorvavik.jx.lib.widget.common.SimpleLoadingProgressBar
import com.lorvavik.jx.module.base.commonLogic.AddToMagicMirrorEvent
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.commonLogic.activityAbility.StudentMainActivityAbility
import com.lorvavik.jx.module.base.ui.OkayBaseFragment
import com.lorvavik.jx.module.student.obser.bean.MMSubjectListResp
import com.lorvavik.jx.module.student.obser.vm.SubjectListViewModel
import com.lorvavik.jx.module.student.obser.widgets.MMSubjectTabBar
import com.lorvavik.phone.ocr.api.OCRApi

class MagicMirrorMainFragment : OkayBaseFragment(), MagicMirrorLayoutProvider {

    /**
     * Lazily scoped to this fragment, so the same view model and its LiveData survive view
     * recreation.
     */
    private val vm by lazy {
        ViewModelProviders.of(this).get(SubjectListViewModel::class.java)
    }

    private var lastSelectSubjectId: String? = null

    /**
     * Pages in pager order. The adapter, tab bar, page listener and subject lookups all index into
     * this list, so it is replaced as a whole before any of them is rebuilt.
     */
    private var fs = ArrayList<MagicMirrorListFragment>()

    /**
     * Starts false, so the first enableScrollCollapsing(true) call is the one that applies scroll
     * flags. Later calls with an unchanged value return at once.
     */
    private var currentEnableScrollCollapsing = false
    /**
     * Last offset reported by the app bar: 0 when fully expanded, down to -totalScrollRange when
     * collapsed. It stays 0 until the first callback.
     */
    private var headerVerticalOffset: Int = 0

    /**
     * Handed to child pages through getMagicMirrorLayout, so they can read header geometry and
     * expand, collapse or lock the header without touching its views.
     */
    private val layoutInterface = object : MagicMirrorLayoutInterface {
        override fun setHeaderExpanded(expanded: Boolean, animate: Boolean) {
            requireView().findViewById<AppBarLayout?>(R.id.app_bar_layout)?.let {
                it.setExpanded(expanded, animate)
            }
        }

        override fun enableScroll(enable: Boolean) {
            enableScrollCollapsing(enable)
        }

        override fun getTotalScrollRange(): Int =
            requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).totalScrollRange

        override fun getVerticalOffset(): Int = headerVerticalOffset

        override fun getViewPagerHeight(): Int = requireView().findViewById<ControlViewPager>(R.id.viewPager).height

        override fun updateNewTaskMessage() {
            this@MagicMirrorMainFragment.updateNewTaskMessage()
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Re-attaches callbacks to whatever pages fs still holds. With an empty list this does
        // nothing, and loadMagicMirrorListBySubjectList wires the pages once they are built.
        buildBridge()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.mm_fragment_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters: the loading UI and listeners must exist before the view model
        // observers can deliver data, and the load starts last.
        initView()
        initListener()
        initViewModel()
        initData()
    }


    /**
     * Loading keeps the tab bar and pager visible but hides the title. It collapses the header
     * without animation while scrolling stays enabled.
     */
    private fun showLoading() {
        requireView().findViewById<FrameLayout>(R.id.emptyLayout).visibility = View.GONE
        requireView().findViewById<CommonErrorLayout>(R.id.errorLayout).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.loading_container).visibility = View.VISIBLE
        requireView().findViewById<SimpleLoadingProgressBar>(R.id.loading).visibility = View.VISIBLE
        requireView().findViewById<MMSubjectTabBar>(R.id.tabBar).visibility = View.VISIBLE
        requireView().findViewById<ControlViewPager>(R.id.viewPager).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.mm_title_container).visibility = View.GONE

        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).apply {
            visibility = View.VISIBLE
        }
        enableScrollCollapsing(true)
        layoutInterface.setHeaderExpanded(expanded = false, animate = false)
    }

    /**
     * Clears the loading spinner, which also makes isLoading false, so refresh requests go through
     * again.
     */
    private fun showData() {
        requireView().findViewById<FrameLayout>(R.id.emptyLayout).visibility = View.GONE
        requireView().findViewById<CommonErrorLayout>(R.id.errorLayout).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.loading_container).visibility = View.GONE
        requireView().findViewById<SimpleLoadingProgressBar>(R.id.loading).visibility = View.GONE
        requireView().findViewById<MMSubjectTabBar>(R.id.tabBar).visibility = View.VISIBLE
        requireView().findViewById<ControlViewPager>(R.id.viewPager).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.mm_title_container).visibility = View.INVISIBLE

        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).apply {
            visibility = View.VISIBLE
        }
        enableScrollCollapsing(true)
        layoutInterface.setHeaderExpanded(expanded = true, animate = true)
        //==延迟显示标题栏
        requireView().findViewById<SimpleLoadingProgressBar>(R.id.loading).postDelayed(800) {
            if (!hasDetachedActivity) {
                requireView().findViewById<FrameLayout>(R.id.mm_title_container).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hides the whole app bar and disables collapsing. Because emptyLayout becomes visible,
     * needRetryLoading turns true and the next refresh reloads the subject list.
     */
    private fun showEmpty() {
        requireView().findViewById<FrameLayout>(R.id.emptyLayout).visibility = View.VISIBLE
        requireView().findViewById<CommonErrorLayout>(R.id.errorLayout).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.loading_container).visibility = View.GONE
        requireView().findViewById<SimpleLoadingProgressBar>(R.id.loading).visibility = View.GONE
        requireView().findViewById<MMSubjectTabBar>(R.id.tabBar).visibility = View.GONE
        requireView().findViewById<ControlViewPager>(R.id.viewPager).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.mm_title_container).visibility = View.VISIBLE

        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).apply {
            visibility = View.GONE
        }

        enableScrollCollapsing(false)
    }

    /**
     * Unlike showEmpty, this keeps the app bar visible while hiding the tabs and pager. Collapsing
     * is disabled, so the header animates open and then locks.
     */
    private fun showError() {
        requireView().findViewById<FrameLayout>(R.id.emptyLayout).visibility = View.GONE
        requireView().findViewById<CommonErrorLayout>(R.id.errorLayout).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.loading_container).visibility = View.GONE
        requireView().findViewById<SimpleLoadingProgressBar>(R.id.loading).visibility = View.GONE
        requireView().findViewById<MMSubjectTabBar>(R.id.tabBar).visibility = View.GONE
        requireView().findViewById<ControlViewPager>(R.id.viewPager).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.mm_title_container).visibility = View.VISIBLE

        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).apply {
            visibility = View.VISIBLE
        }

        enableScrollCollapsing(false)
    }

    private fun initView() {
        // Redundant on later calls, since showLoading passes the same value and the early return
        // in enableScrollCollapsing skips it.
        enableScrollCollapsing(true)
        showLoading()
    }

    private fun initListener() {
        requireView().findViewById<CommonErrorLayout>(R.id.errorLayout).setRetryClickListener {
            // Retry reloads only when the network is reported available. Otherwise it just shows
            // the network error toast.
            if (U.isNetworkAvailable()) {
                retryLoading()
            } else {
                toastNetworkError()
            }
        }

        // A subject change event refreshes that subject's page and also the all-subjects page.
        AddToMagicMirrorEvent.observeChanged(this) { changedInfo ->
            refreshSingleBySubjectId(
                subjectId = changedInfo.subjectID,
                requestLogicRefreshAllSubject = true
            )
        }

        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).apply {
            addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    headerVerticalOffset = verticalOffset
                    val h = appBarLayout.height
                    val m = requireView().findViewById<View>(R.id.mm_inner_title_container).height
                    // The distance still left to collapse. For example, with totalScrollRange 300
                    // and inner title height m 100: offset -300 gives 0, so alpha is 1 and the
                    // small camera shows. Offset -250 gives 50 < 100, so alpha is 1 - 50/100 =
                    // 0.5. Offset -100 gives 200, so alpha is 0 and the small camera is hidden.
                    val alphaR = appBarLayout.totalScrollRange + verticalOffset
                    when {
                        alphaR == 0 -> {
                            requireView().findViewById<FrameLayout>(R.id.toolbar_iv_ocr_camera_small).visibility =
                                View.VISIBLE
                            requireView().findViewById<FrameLayout>(R.id.mm_inner_title_container).alpha = 1f
                        }
                        alphaR < m -> {
                            requireView().findViewById<FrameLayout>(R.id.toolbar_iv_ocr_camera_small).visibility =
                                View.VISIBLE
                            requireView().findViewById<FrameLayout>(R.id.mm_inner_title_container).alpha =
                                1 - (alphaR.toFloat()) / m
                        }
                        else -> {
                            requireView().findViewById<FrameLayout>(R.id.toolbar_iv_ocr_camera_small).visibility =
                                View.GONE
                            requireView().findViewById<FrameLayout>(R.id.mm_inner_title_container).alpha = 0f
                        }
                    }
                    // Only pushes header updates when tabs are showing, i.e. when the pages exist
                    // and more than one reported data.
                    if (requireView().findViewById<MMSubjectTabBar>(R.id.tabBar).visibility == View.VISIBLE) {
                        findFragmentBySubjectId(findCurrentSelectSubjectId())?.run {
                            notifyUpdateHeader(this@MagicMirrorMainFragment)
                        }
                    }
                }
            })
        }

        requireView().findViewById<ImageView>(R.id.empty_iv_ocr_camera_big)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The three camera buttons share this throttle. They store the last accepted
                    // click time under the same key, so a click on any one blocks the others for
                    // 500 ms.
                    val interval = 500
                    val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                    // A null or non-Long stored value counts as 0, so the first click always opens
                    // the camera. For example, clicks accepted at t=1000 and attempted at 1300 are
                    // ignored (300 is not > 500), while one at 1501 opens the camera.
                    val lastClickTime: Long = (getKeyValue("_x-X_x-X-x-X-xx_x-XX_x_", key) as? Long) ?: 0L
                    val now = System.currentTimeMillis()
                    if (now - lastClickTime > interval) {
                        StudentMainActivityAbility.openOcrCamera()
                        // Only accepted clicks update the stored time, so repeated taps inside the
                        // window do not extend it.
                        setKeyValue("_x-X_x-X-x-X-xx_x-XX_x_", key, now)
                    }
                }

            })

        requireView().findViewById<ImageView>(R.id.head_iv_ocr_camera_big)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val interval = 500
                    val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                    val lastClickTime: Long = (getKeyValue("_x-X_x-X-x-X-xx_x-XX_x_", key) as? Long) ?: 0L
                    val now = System.currentTimeMillis()
                    if (now - lastClickTime > interval) {
                        StudentMainActivityAbility.openOcrCamera()
                        setKeyValue("_x-X_x-X-x-X-xx_x-XX_x_", key, now)
                    }
                }
            })
        requireView().findViewById<FrameLayout>(R.id.toolbar_iv_ocr_camera_small).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val interval = 500
                val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                val lastClickTime: Long = (getKeyValue("_x-X_x-X-x-X-xx_x-XX_x_", key) as? Long) ?: 0L
                val now = System.currentTimeMillis()
                if (now - lastClickTime > interval) {
                    StudentMainActivityAbility.openOcrCamera()
                    setKeyValue("_x-X_x-X-x-X-xx_x-XX_x_", key, now)
                }
            }
        })

        requireView().findViewById<ControlViewPager>(R.id.viewPager).apply {
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    val h = requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).totalScrollRange
                    requireView().findViewById<MMSubjectTabBar>(R.id.tabBar).setCurrentItem(position)//==同步tab

                    // The pager adapter is built from fs, so position is always a valid index
                    // here. This keeps the newly selected page's header state in sync.
                    fs[position].run {
                        notifyUpdateHeader(this@MagicMirrorMainFragment)
                    }
                }
            })
        }

        OCRApi.jKRedPointHelper.observe(viewLifecycleOwner, Observer {
            if (U.isDebugAPK()) {
                Log.d(OkayLog.globalLogTag, "hasRedPoint: $it")
            }
            // Only an explicit 0 hides the hint. Null and any other value show it on both the
            // empty-state and header cameras.
            if (it != null && it == 0) {
                hideNewTaskHint()
            } else {
                showNewTaskHint()
            }
        })
    }

    private fun initViewModel() {

        LoadStudentInfoWork.studentInfoData.observe(viewLifecycleOwner, Observer {
            // The fixed title is set only once student info with a non-null name has arrived.
            if (it?.name != null) {
                requireView().findViewById<TextView>(R.id.toolbar_tv_title).run {
                    text = "掌握薄弱的知识点"
                }
            }
        })

        vm.subjectListData.observe(viewLifecycleOwner, Observer {
            val items = it?.subject_list

            // A null response, a null list and an empty list all lead to the empty state.
            if (items.isNullOrEmpty()) {
                showEmpty()
            } else {
                showData()
                loadMagicMirrorListBySubjectList(items)
            }
        })

        // A failed load also shows the empty state, which makes the next refresh retry the whole
        // load.
        vm.subjectListError.observe(viewLifecycleOwner, Observer {
            showEmpty()
        })
    }

    private fun initData() {
        updateNewTaskMessage()
        vm.loadSubjectList()
    }

    private fun loadMagicMirrorListBySubjectList(items: List<MMSubjectListResp.Item>) {
        // fs is assigned first because the tab and adapter code below read from it. Tabs stay
        // hidden until a page reports data through onHasData, and buildBridge runs last so the new
        // pages get their callbacks.
        fs = generateFragments(items)
        updateSubjectTabVisible(false)
        updateSubjectTabs(items)
        updateViewPager(fs)
        buildBridge()
    }


    private fun changePagerBySubjectId(subjectId: String?, items: List<MMSubjectListResp.Item>): Int {
        return items.indexOfFirst { subjectId == it.subject_id }.also { index ->
            if (index != -1) {
                requireView().findViewById<MMSubjectTabBar>(R.id.tabBar).setCurrentItem(index)
            }
        }
    }

    private fun needChangePager(): Boolean = lastSelectSubjectId != null

    private fun updateSubjectTabVisible(isVisible: Boolean) {
        requireView().findViewById<MMSubjectTabBar>(R.id.tabBar).visibility = if (isVisible) View.VISIBLE else View.GONE
    }


    private fun updateViewPager(fs: ArrayList<MagicMirrorListFragment>) {
        requireView().findViewById<ControlViewPager>(R.id.viewPager).setPageAble(true)
        //==开启预加载
        requireView().findViewById<ControlViewPager>(R.id.viewPager).offscreenPageLimit = fs.size
        // The adapter reads the list passed in, which is the fs just assigned. A later
        // reassignment of fs needs a new adapter.
        requireView().findViewById<ControlViewPager>(R.id.viewPager).setAdapter(object :
            FragmentStatePagerAdapter(childFragmentManager) {
            override fun getCount() = fs.size
            override fun getItem(position: Int) = fs[position]
            override fun getPageTitle(position: Int) = fs[position].getTitle()
        })
    }

    private fun updateSubjectTabs(items: List<MMSubjectListResp.Item>) {
        requireView().findViewById<MMSubjectTabBar>(R.id.tabBar)
            .setData(items) { item ->
                val index = items.indexOf(item)
                requireView().findViewById<ControlViewPager>(R.id.viewPager).setCurrentItem(index, false)//没有切换动画
            }
    }

    private fun generateFragments(items: List<MMSubjectListResp.Item>): ArrayList<MagicMirrorListFragment> {
        // Pages follow the order of items, and the tab bar is given the same list, so tab index i
        // and page i always refer to the same subject.
        val fs = ArrayList<MagicMirrorListFragment>(items.size)
        items.forEach { item ->
            fs.add(MagicMirrorListFragment.newInstance(item, item.isAllSubjectItem()))
        }
        return fs
    }

    private fun retryLoading() {
        // The in-flight request is cancelled before the loading UI is reset and a new request is
        // made, so a stale response does not land on the fresh state.
        vm.cancelLoading()
        initView()
        initData()
    }

    private fun findAllSubjectFragment(): MagicMirrorListFragment? {
        return findFragmentBySubjectId(null)
    }

    /**
     * Returns the first page whose subjectId equals the argument. A null argument matches the page
     * whose subjectId is null, which findAllSubjectFragment relies on. No match gives null instead
     * of throwing.
     */
    private fun findFragmentBySubjectId(subjectId: String?): MagicMirrorListFragment? {
        return try {
            fs.first {
                it.subjectId == subjectId
            }
        } catch (e: NoSuchElementException) {
            if (U.isDebugAPK()) {
                Log.e(OkayLog.globalLogTag, "findFragmentBySubjectId($subjectId) fail")
            }
            null
        }
    }

    private fun findCurrentSelectSubjectId(): String? {
        return try {
            // Any failure, such as an index out of range while fs is empty, falls back to null.
            // refresh then targets the page with a null subjectId.
            fs[requireView().findViewById<ControlViewPager>(R.id.viewPager).currentItem].subjectId
        } catch (e: Exception) {
            if (U.isDebugAPK()) {
                Log.e(OkayLog.globalLogTag, "${this::class.java.simpleName} 查询当前选中tab的学科id失败，${e.message}")
            }
            null
        }
    }

    private fun buildBridge() {
        fs.forEach {
            setMagicMirrorListDataListener(it)
        }
    }

    /**
     * Called once per page. The callbacks capture this fragment, so pages switch the whole
     * screen's state.
     */
    private fun setMagicMirrorListDataListener(fragment: MagicMirrorListFragment) {
        fragment.onLoading = {

        }
        fragment.onHasData = {
            //== 改变 ui 显示
            if (it) {
                requireView().findViewById<ControlViewPager>(R.id.viewPager)?.adapter?.count?.let { count ->
                    val hasOnlyOnSubject = count > 1
                    updateSubjectTabVisible(hasOnlyOnSubject)
                    fragment.onTabVisibleChanged(hasOnlyOnSubject)
                }
            }
        }
        fragment.onEmptyData = {
            if (it) {
                requireView().findViewById<FrameLayout>(R.id.mm_inner_title_container)?.isVisible = false
                // Any page reporting empty data switches the whole screen to the empty state.
                showEmpty()
            }
        }
        fragment.onLoadFailed = {
            if (it) {
                // Any page failing switches the whole screen to the error state, whose retry
                // reloads the subject list.
                showError()
            }
        }
    }

    /**
     * 刷新当前选中的tab
     */
    fun refresh() {
        if (hasDetachedActivity) return
        refreshSingleBySubjectId(findCurrentSelectSubjectId(), false)
    }

    /**
     * @param subjectId 科目id。如果指定为 null 的话，默认会刷新到【全部】
     * @param requestLogicRefreshAllSubject 指定了科目时，是否同时刷新【全部】。
     */
    private fun refreshSingleBySubjectId(subjectId: String?, requestLogicRefreshAllSubject: Boolean) {
        if (hasDetachedActivity) return
        // The guards run in order: a detached activity or a visible spinner skips the request. A
        // shown empty or error state reloads the subject list instead of refreshing one page.
        if (isLoading()) return
        if (needRetryLoading()) {
            retryLoading()//==重试加载科目列表
            return
        }
        findFragmentBySubjectId(subjectId)?.refresh()
        //==同时刷新【全部】
        if (subjectId != null && requestLogicRefreshAllSubject) {
            findAllSubjectFragment()?.refresh()
        }
    }

    private fun needRetryLoading(): Boolean {
        // Reads the state back from visibility, so it is only correct if show* methods are the
        // only code changing these views.
        return requireView().findViewById<FrameLayout>(R.id.emptyLayout).visibility == View.VISIBLE || requireView().findViewById<CommonErrorLayout>(R.id.errorLayout).visibility == View.VISIBLE
    }

    private fun isLoading(): Boolean {
        return requireView().findViewById<SimpleLoadingProgressBar>(R.id.loading).visibility == View.VISIBLE
    }

    override fun getMagicMirrorLayout() = layoutInterface


    private fun disableScrollCollapsingFinalUI() {
        (requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).layoutParams as AppBarLayout.LayoutParams).run {
            // Zero scroll flags stop the header from scrolling with content. The params are set
            // again so the layout picks up the change.
            scrollFlags = 0
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).layoutParams = this
        }
        //头部内部容器（标题按钮）也隐藏
        requireView().findViewById<FrameLayout>(R.id.mm_inner_title_container).visibility = View.GONE
    }

    /**
     * Applies the locked UI once a pending disable's expand animation reaches offset 0. It stays
     * registered until the enable path removes it.
     */
    private val disableScrollCollapsingListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
            if (!currentEnableScrollCollapsing && i == 0) {//==动画完成（完全可见）
                disableScrollCollapsingFinalUI()
            }
        }
    }

    private fun enableScrollCollapsing(enable: Boolean) {
        if (currentEnableScrollCollapsing == enable) return
        if (U.isDebugAPK()) Log.i("enableScrollCollapsing", "enableScrollCollapsing $enable")
        currentEnableScrollCollapsing = enable

        val layoutParams: AppBarLayout.LayoutParams = (requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).layoutParams as AppBarLayout.LayoutParams)

        if (!enable) {
            // Flags cannot be cleared mid-collapse without leaving the header stuck partly
            // scrolled. So a collapsed header is first expanded with animation, and the final
            // state is applied by the listener.
            if (headerVerticalOffset == 0) {
                //==头部已完全展开，直接应用最终状态
                disableScrollCollapsingFinalUI()
            } else {//==有动画，展开完成后再应用最终状态
                layoutInterface.setHeaderExpanded(true, true)
                requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(disableScrollCollapsingListener)
            }
        } else {
            // Removed first so a pending disable cannot fire after collapsing has been re-enabled.
            requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).removeOnOffsetChangedListener(disableScrollCollapsingListener)
            layoutParams?.let { layoutParams ->
                layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).layoutParams = layoutParams
            }
            requireView().findViewById<FrameLayout>(R.id.mm_inner_title_container).visibility = View.VISIBLE
        }
    }


    private fun showNewTaskHint() {
        requireView().findViewById<ImageView>(R.id.empty_iv_ocr_task_hint).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.head_iv_ocr_task_hint).visibility = View.VISIBLE
    }

    private fun hideNewTaskHint() {
        requireView().findViewById<ImageView>(R.id.empty_iv_ocr_task_hint).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.head_iv_ocr_task_hint).visibility = View.GONE
    }

    fun updateNewTaskMessage() {

    }
}
