/*
 * Shows a paged list of lessons for one knowledge item and plays a chosen lesson's video. The
 * fragment asks ObserLessonListViewModel to load data and watches its LiveData, and
 * LessonListHelper then builds the list, its footer and a second "more lesson" section. The view
 * model must be created first, then the views, then the magic mirror helper. A scroll listener
 * picks between normal paging and more-lesson paging and allows one load per 5 seconds. Tapping a
 * lesson fetches its video URL, opens a player page and keeps that page's sign so that only that
 * page's lifecycle events are forwarded to ObserMMVideoEvent.
 */
package com.lorvavik.jx.module.student.obser

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.bindViewAlphaOnScroll
import com.lorvavik.jx.lib.baseutil.clearMinimumInterval
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.baseutil.listenLastChildViewPosition
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.common.CommonErrorLayout
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.common.SimpleLoadingProgressBar
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.VideoPlayEventListener
import com.lorvavik.jx.module.base.commonLogic.VideoPlayInfo
import com.lorvavik.jx.module.base.commonLogic.VideoPlayPageEvent
import com.lorvavik.jx.module.base.commonLogic.VipRightUtil
import com.lorvavik.jx.module.base.ui.OkayBaseFragment
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp
import com.lorvavik.jx.module.student.obser.bean.ObserLessonListResp
import com.lorvavik.jx.module.student.obser.bean.StudentKGraspResp
import com.lorvavik.jx.module.student.obser.bean.VideoUrlResp
import com.lorvavik.jx.module.student.obser.event.ObserMMVideoEvent
import com.lorvavik.jx.module.student.obser.helper.ObserMagicMirrorLogicHandle
import com.lorvavik.jx.module.student.obser.vm.ObserLessonListViewModel
import com.lorvavik.jx.student.umeng.UMengInterface

class ObserLessonListFragment : OkayBaseFragment() {

    /**
     * Set by the caller before onActivityCreated, which reads its kinfo for every load; if it is
     * null, a null kinfo is passed to the view model.
     */
    var info: ObserKListResp.DataItem? = null

    private lateinit var vm: ObserLessonListViewModel
    private val listHelper = LessonListHelper()
    private val magicLogic = ObserMagicMirrorLogicHandle()
    private var loadingDialog: OKLoadingDialog? = null
    /**
     * The lesson whose video URL is being fetched; it is set on item click and reset to null only
     * after the URL result or error has been handled.
     */
    private var clickedLessonInfo: ObserLessonListResp.LessonInfo? = null
    /**
     * Sign returned when the player page is launched; the listener below compares each event's
     * sign with it, so pages opened elsewhere are ignored.
     */
    private var clickedVideoPageSign: String? = null
    private var clickedVideoInfo: ObserLessonListResp.LessonInfo? = null
    private val videoPlayEventListener = object : VideoPlayEventListener {
        override fun pageCreate(info: VideoPlayInfo) {
            super.pageCreate(info)
        }

        override fun pageStart(info: VideoPlayInfo) {
            if (info.sign == clickedVideoPageSign) {
                ObserMMVideoEvent.onObserVideoPageStart(clickedVideoInfo, this@ObserLessonListFragment.info, info)
            }
        }

        override fun pageStop(info: VideoPlayInfo) {
            if (info.sign == clickedVideoPageSign) {
                ObserMMVideoEvent.onObserVideoPageStop(clickedVideoInfo, this@ObserLessonListFragment.info, info)
            }
        }

        override fun pageDestroy(info: VideoPlayInfo) {
            if (info.sign == clickedVideoPageSign) {
                ObserMMVideoEvent.onObserVideoPageDestroy(clickedVideoInfo, this@ObserLessonListFragment.info, info)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.obser_fragment_lesson_list, container, false)
    }

    /**
     * initView must run before initMagicMirror, because initView creates loadingDialog and
     * initMagicMirror passes it on; vm must exist before either uses it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModel()
        initView()
        initMagicMirror()
        vm.loadFirstPage(info?.kinfo)
        VideoPlayPageEvent.register(videoPlayEventListener)
    }

    /**
     * Matches the register call in onActivityCreated, so the listener, which holds this fragment,
     * is not left registered after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        VideoPlayPageEvent.unregister(videoPlayEventListener)
    }

    private fun initView() {
        activity?.let {
            loadingDialog = OKLoadingDialog(it)
        }
        // Switches between the loading bar, the error layout and the data layout; the third slot
        // is passed as null.
        view?.initLayoutChangeAble(
            requireView().findViewById<SimpleLoadingProgressBar>(R.id.loading),
            requireView().findViewById<CommonErrorLayout>(R.id.errorLayout),
            null,
            requireView().findViewById<FrameLayout>(R.id.dataLayout)
        )
        view?.showLoadingLayout()

        requireView().findViewById<OKTitleLayout>(R.id.titleLayout).titleTextView.setBackgroundColor(Color.WHITE)
        requireView().findViewById<OKTitleLayout>(R.id.titleLayout).changeUI(TitleUiChanger(this))

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity ?: GlobalApplication.getApplication())
        // 10 dp converted to pixels, used as the item spacing.
        val siz = U.dp2px(10)
        // The title text's alpha follows scrolling over a distance of 40 dp.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).bindViewAlphaOnScroll(
            arrayOf(requireView().findViewById<OKTitleLayout>(R.id.titleLayout).titleTextView), fullDistance = U.dp2px(40))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(LessonItemDecoration(siz))
        // Runs as the list scrolls, and only asks for more data when the reported index is 3 or
        // less, no load is running and the section in use still has more data.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).listenLastChildViewPosition { lastChildIndex ->
            if (!listHelper.hasMoreData && !listHelper.moreLessonHasMoreData) {
                // 没有更多数据了
                return@listenLastChildViewPosition
            }
            if (listHelper.isStateBottomLoadMoreItem(requireView().findViewById<RecyclerView>(R.id.recyclerView))) {
                // 不是在正常数据列表状态
                return@listenLastChildViewPosition
            }
            // After the more-lesson section has loaded, paging fetches more lessons; before that
            // it fetches the next page of the main list.
            if (listHelper.isStateMoreLessonLoaded()) {
                if (lastChildIndex <= 3 && !vm.isLoading && listHelper.moreLessonHasMoreData) {
                    // The key includes this fragment's hashCode, so each instance keeps its own
                    // throttle timestamp.
                    val clickTag = "${hashCode()}_loadmore"
                    val lastClickTimeStamp = getKeyValue(clickTag) as? Long ?: 0L
                    val currentTime = System.currentTimeMillis()
                    // 5 秒内不重复触发加载
                    if (currentTime - lastClickTimeStamp > 5000) {
                        if (U.isNetworkAvailable()) {
                            listHelper.makeFooterLoading(requireView().findViewById<RecyclerView>(R.id.recyclerView))
                            vm.loadMoreLesson(info?.kinfo)
                        } else {
                            // Offline, the more-lesson path reports a null error to the helper,
                            // while the main-list path shows an error footer and a toast.
                            listHelper.onMoreLessonLoadError(requireView().findViewById<RecyclerView>(R.id.recyclerView), null)
                        }
                        // The time is stored even when offline, so an offline attempt also blocks
                        // another try for 5 seconds.
                        setKeyValue(clickTag, currentTime)
                    }
                }
            } else {
                if (lastChildIndex <= 3 && !vm.isLoading && listHelper.hasMoreData) {
                    val clickTag = "${hashCode()}_loadmore"
                    val lastClickTimeStamp = getKeyValue(clickTag) as? Long ?: 0L
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastClickTimeStamp > 5000) {
                        if (U.isNetworkAvailable()) {
                            listHelper.makeFooterLoading(requireView().findViewById<RecyclerView>(R.id.recyclerView))
                            vm.loadNextPage(info?.kinfo)
                        } else {
                            listHelper.makeFooterError(requireView().findViewById<RecyclerView>(R.id.recyclerView))
                            toastNetworkError()
                        }
                        setKeyValue(clickTag, currentTime)
                    }
                }
            }
        }

        // Retry shows the loading layout again and reloads the first page, or only shows a toast
        // when there is no network.
        requireView().findViewById<CommonErrorLayout>(R.id.errorLayout).setRetryClickListener {
            if (U.isNetworkAvailable()) {
                view?.showLoadingLayout()
                vm.loadFirstPage(info?.kinfo)
            } else {
                toastNetworkError()
            }
        }

        // The result arrives through the videoUrlData or videoUrlError observer, and both dismiss
        // this dialog.
        listHelper.onItemClick = {
            loadingDialog?.show()
            clickedLessonInfo = it
            vm.loadVideoUrl(it.resid)
        }

        // The load-more item calls the view model directly, without the network check or the 5
        // second throttle.
        listHelper.onLoadMoreItemClick = {
            vm.loadMoreLesson(info?.kinfo)
        }
    }

    private fun initViewModel() {
        vm = ViewModelProviders.of(this).get(ObserLessonListViewModel::class.java)
        vm.firstPageData?.observe(viewLifecycleOwner, Observer { list ->
            view?.showDataLayout()
            // Copied before makeFirstPage so the helper has the more-lesson list when it builds
            // the first page.
            listHelper.moreLessonFirstPageList = vm.moreLessonFirstPageList
            listHelper.makeFirstPage(requireView().findViewById<RecyclerView>(R.id.recyclerView), list, info, magicLogic)
        })
        vm.firstPageError?.observe(viewLifecycleOwner, Observer {
            // If data is already shown, a failure only shows a toast; otherwise the error layout
            // replaces the loading layout.
            if (requireView().findViewById<FrameLayout>(R.id.dataLayout).visibility == View.VISIBLE) {
                toastOnFailed(it?.emsg)
            } else {
                view?.showErrorLayout()
            }
        })

        vm.nextPageData?.observe(viewLifecycleOwner, Observer { list ->
            clearMinimumInterval("loadmore")
            // A null or empty page shows the no-more footer; otherwise the check ensures list is
            // non-null for the !! below.
            if (!list.isNullOrEmpty()) {
                listHelper.makeNextPage(requireView().findViewById<RecyclerView>(R.id.recyclerView), list!!)
            } else {
                listHelper.makeFooterNoMore(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            }
        })
        vm.nextPageError?.observe(viewLifecycleOwner, Observer {
            listHelper.makeFooterError(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            toastOnFailed(it?.emsg)
        })

        vm.videoUrlData?.observe(viewLifecycleOwner, Observer {
            loadingDialog?.dismiss()
            // handleVideoUrlResult reads clickedLessonInfo, so it must run before the field is
            // reset on the next line.
            handleVideoUrlResult(it)
            clickedLessonInfo = null
        })
        vm.videoUrlError?.observe(viewLifecycleOwner, Observer {
            loadingDialog?.dismiss()
            toastOnFailed(it?.emsg)
            clickedLessonInfo = null
        })

        vm.moreLessonData?.observe(viewLifecycleOwner, Observer { list ->
            clearMinimumInterval("loadmore")
            if (list.isNullOrEmpty()) {
                listHelper.onMoreLessonEmpty(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            } else {
                listHelper.appendMoreLesson(requireView().findViewById<RecyclerView>(R.id.recyclerView), list)
            }
        })
        vm.moreLessonError?.observe(viewLifecycleOwner, Observer {
            listHelper.onMoreLessonLoadError(requireView().findViewById<RecyclerView>(R.id.recyclerView), it)
        })
    }

    private fun handleVideoUrlResult(bean: VideoUrlResp.Data?) {
        // A null bean, a null list or an empty list all lead to the same toast.
        if (bean?.list.isNullOrEmpty()) {
            toast("暂时无法播放")
        } else {
            // The values for keys 2, 1 and 3 are tried in that order, and the first one that is
            // not blank is played.
            val picker = VideoUrlPicker(bean!!)
            val size_720 = picker.invoke(1)
            val size_1080 = picker.invoke(2)
            val size_2k = picker.invoke(3)
            if (!size_1080.isNullOrBlank()) {
                launchVideoPlayPage(size_1080, clickedLessonInfo)
            } else if (!size_720.isNullOrBlank()) {
                launchVideoPlayPage(size_720, clickedLessonInfo)
            } else if (!size_2k.isNullOrBlank()) {
                launchVideoPlayPage(size_2k, clickedLessonInfo)
            } else {
                toast("暂时无法播放")
            }
        }
    }

    private fun launchVideoPlayPage(url: String, info: ObserLessonListResp.LessonInfo?) {
        if (!U.isNetworkAvailable()) {
            toastNetworkError()
            return
        }
        // For lessons with label_sign 1, the launch and the clicked fields are set only inside the
        // checkIsVip callback; other lessons launch at once.
        if (info?.label_sign == 1) {
            VipRightUtil.checkIsVip {
                clickedVideoInfo = info
                clickedVideoPageSign = ActRouteUtil.launchVideoPlayActivity(activity, url, info?.resname ?: "")
            }
        } else {
            clickedVideoInfo = info
            clickedVideoPageSign = ActRouteUtil.launchVideoPlayActivity(activity, url, info?.resname ?: "")
        }

        // The report runs after either branch, without waiting for the VIP callback; for uid 42
        // and resid "abc" the value is "42_abc", or "42_" if there is no resid.
        val reportParams = HashMap<String, String>(1, 1f)
        reportParams["uid_wkid"] = OKUser.uid + "_" + (info?.resid ?: "")
        UMengInterface.report("weike_item_click", reportParams)
    }

    /**
     * Gives the helper the menu image, the list, the view model, the item and the dialog, then
     * passes it the grasp-level results.
     */
    private fun initMagicMirror() {
        magicLogic.setInit(
            requireView().findViewById<ImageView>(R.id.mmMenu),
            requireView().findViewById<RecyclerView>(R.id.recyclerView),
            vm, info, loadingDialog)
        // Null values are skipped, and only non-null data reaches onDataLoaded.
        vm.kGraspLevelData?.observe(viewLifecycleOwner, Observer { it?.let(magicLogic::onDataLoaded) })
        vm.kGraspLevelError?.observe(viewLifecycleOwner, Observer { magicLogic.onDataLoadedError() })
    }
}
