/*
 * Builds and updates a paged RecyclerView list of lesson videos: a header describing the selected
 * item, the lessons, and one footer entry at the end of the adapter list. makeFirstPage must run
 * first, because it installs the OKRecyclerViewAdapter that every later method casts to and skips
 * when absent. moreLessonFirstPageList should be set before it, since its emptiness decides
 * between the load-more item and the no-more footer. Later pages arrive through makeNextPage for
 * the main list and through appendMoreLesson for the member lessons reached by clicking the
 * load-more item, while the makeFooter methods swap the last entry among the shared footer beans.
 * hasMoreData and moreLessonHasMoreData record whether the last page of each source was full.
 */
package com.lorvavik.jx.module.student.obser

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.inflateView
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.common.CommonAbnormalLayout
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonNoMoreFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.ErrorItem
import com.lorvavik.jx.lib.widget.recyclerView.LoadingItem
import com.lorvavik.jx.lib.widget.recyclerView.NoMoreItem
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewAdapter
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewItem
import com.lorvavik.jx.module.student.obser.bean.LessonListHeaderItemBean
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp
import com.lorvavik.jx.module.student.obser.bean.ObserLessonListResp
import com.lorvavik.jx.module.student.obser.bean.item.LessonListEmptyItemBean
import com.lorvavik.jx.module.student.obser.bean.item.LessonListLoadMoreItemBean
import com.lorvavik.jx.module.student.obser.helper.ObserMagicMirrorLogicHandle
import com.lorvavik.jx.module.student.obser.widgets.LessonVideoLevelText
import com.lorvavik.jx.module.student.obser.widgets.LessonVideoLoadMoreItem
import com.lorvavik.jx.module.student.obser.widgets.LessonVideoTag

class LessonListHelper {
    companion object {
        /**
         * Both thresholds are 20: a page of 20 or more items marks its source as having more, e.g.
         * 20 items set the flag and 19 clear it.
         */
        const val pageSize = 20
        const val pageSizeMin = 20
    }

    /**
     * Set by makeFirstPage and makeNextPage from the main page size, and cleared by
     * makeFooterNoMore.
     */
    var hasMoreData = false
        private set
    /**
     * Whether the last member-lesson page was full; set in appendMoreLesson and cleared when no
     * member lessons are cached or onMoreLessonEmpty runs.
     */
    var moreLessonHasMoreData = false
        private set

    var onLoadMoreItemClick: ((LessonVideoLoadMoreItem) -> Unit)? = null
    var onItemClick: ((ObserLessonListResp.LessonInfo) -> Unit)? = null

    /**
     * Each footer bean is a single instance, so the footer methods can recognise the current
     * footer by comparing the last list entry with it.
     */
    private val noMoreBean = CommonNoMoreFooterItemBean().apply {
        text = "以上为全部短视频"
    }
    private val errorBean = CommonErrorFooterItemBean().apply {
        text = "加载失败"
    }
    private val loadingBean = CommonLoadingFooterItemBean().apply {
        text = "加载中"
    }
    private val loadMoreItemBean = LessonListLoadMoreItemBean()
    private val headItemBean = LessonListHeaderItemBean()
    private val emptyItemBean = LessonListEmptyItemBean()

    /**
     * The load-more, header and empty fields keep the most recently created view, so later binds
     * and state calls can reach these views outside the adapter.
     */
    private var loadMoreItemView: LessonVideoLoadMoreItem? = null
    /**
     * Only its emptiness is read here, through isMoreLessonEmpty.
     */
    var moreLessonFirstPageList: List<ObserLessonListResp.LessonInfo>? = null
    private var headItemView: View? = null
    private var emptyItemView: View? = null

    fun makeFirstPage(
        recyclerView: RecyclerView,
        dataList: List<ObserLessonListResp.LessonInfo>?,
        info: ObserKListResp.DataItem?,
        magicLogic: ObserMagicMirrorLogicHandle
    ) {
        // A new adapter per call drops any earlier pages and footers.
        val adapter = OKRecyclerViewAdapter()
        registerItems(adapter, info, magicLogic, recyclerView)
        adapter.list.add(headItemBean)
        // A null list counts as 0 items, so hasMoreData is false.
        hasMoreData = (dataList?.size ?: 0) >= pageSizeMin
        if (dataList.isNullOrEmpty()) {
            adapter.list.add(emptyItemBean)
            // With an empty main list, the load-more item follows the empty item only when member
            // lessons are cached; otherwise the empty item ends the list with no footer.
            if (!isMoreLessonEmpty()) {
                adapter.list.add(loadMoreItemBean)
            }else{
                moreLessonHasMoreData = false
            }
        }else{
            adapter.list.addAll(dataList)
            if (isMoreLessonEmpty()) moreLessonHasMoreData = false
            // A full first page ends with the loading footer (the next page loads on scroll);
            // else with noMoreBean if no member lessons are cached, or the load-more item.
            adapter.list.add(if (hasMoreData) loadingBean else if (isMoreLessonEmpty()) noMoreBean else loadMoreItemBean)
        }

        recyclerView.adapter = adapter
    }

    /**
     * True for both null and an empty list.
     */
    fun isMoreLessonEmpty(): Boolean = moreLessonFirstPageList.isNullOrEmpty()

    private fun registerItems(
        adapter: OKRecyclerViewAdapter,
        info: ObserKListResp.DataItem?,
        magicLogic: ObserMagicMirrorLogicHandle,
        recyclerView: RecyclerView
    ) {
        // Each bean class maps to one item renderer, and the shared footer beans reuse the common
        // loading, error and no-more items.
        adapter.register(CommonLoadingFooterItemBean::class.java, LoadingItem())
        adapter.register(CommonErrorFooterItemBean::class.java, ErrorItem())
        adapter.register(CommonNoMoreFooterItemBean::class.java, NoMoreItem(showLine = false))
        adapter.register(LessonListLoadMoreItemBean::class.java, object : OKRecyclerViewItem<LessonListLoadMoreItemBean>() {
            override fun onCreateView(parent: ViewGroup): LessonVideoLoadMoreItem {
                val view = LessonVideoLoadMoreItem(recyclerView.context)
                loadMoreItemView = view
                return view
            }

            override fun onBind(holder: RecyclerView.ViewHolder, data: LessonListLoadMoreItemBean) {
                // Binds to the last created load-more view rather than holder.itemView, and
                // returns early if none was created.
                val view = loadMoreItemView ?: return
                view.setOnClickListener {
                    // ignore clicks that come within the interval of the previous one
                    val interval = 500
                    val key = "_x-X_x-X-x-X-xx_x-XX_x_"
                    val tagKey = key.hashCode().toString() + "__C_L._"
                    // A missing or non-Long stored value counts as 0, so the first click always
                    // passes the 500 ms check.
                    val lastClickTime = key.getKeyValue(tagKey) as? Long ?: 0L
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastClickTime > interval) {
                        // While the item is loading or already complete, the click does nothing,
                        // but the timestamp is still stored.
                        if (!view.isLoadingShown() && !view.isStateComplete) {
                            view.showLoading()
                            onLoadMoreItemClick?.invoke(view)
                        }
                        key.setKeyValue(tagKey, currentTime)
                    }

                }
            }
        })
        adapter.register(LessonListHeaderItemBean::class.java, object : OKRecyclerViewItem<LessonListHeaderItemBean>() {
            override fun onCreateView(parent: ViewGroup): View {
                val view = parent.inflateView(R.layout.obser_item_lesson_list_header)
                headItemView = view
                return view
            }

            override fun onBind(holder: RecyclerView.ViewHolder, data: LessonListHeaderItemBean) {
                // Uses the info and magicLogic captured by registerItems, so the header reflects
                // the values passed to makeFirstPage.
                makeHeaderUI(holder.itemView, info, magicLogic)
            }
        })
        adapter.register(ObserLessonListResp.LessonInfo::class.java, object : OKRecyclerViewItem<ObserLessonListResp.LessonInfo>() {
            override fun onCreateView(parent: ViewGroup): View {
                return parent.inflateView(R.layout.obser_item_lesson_list)
            }

            override fun onBind(holder: RecyclerView.ViewHolder, data: ObserLessonListResp.LessonInfo) {
                makeItemIU(holder.itemView, data)
            }
        })
        adapter.register(LessonListEmptyItemBean::class.java, object : OKRecyclerViewItem<LessonListEmptyItemBean>() {
            override fun onCreateView(parent: ViewGroup): View {
                val view = parent.inflateView(R.layout.obser_item_lesson_list_empty)
                emptyItemView = view
                return view
            }

            override fun onBind(holder: RecyclerView.ViewHolder, data: LessonListEmptyItemBean) {
                val lp = emptyItemView?.layoutParams
                // && binds tighter than ||, so the resize runs when the empty view has a
                // non-positive height or when no member lessons are cached.
                if (lp != null && lp.height <= 0 || isMoreLessonEmpty()) {
                    // stretch the empty item over the space left below the header
                    headItemView?.post {
                        // With a 1600 px list, a 400 px header and 3 px per dp, no member lessons
                        // give 1600 - 400 - 60 = 1140 px; otherwise the extra 100 dp gives 840 px,
                        // leaving room for the load-more item added below.
                        if (isMoreLessonEmpty()) {
                            holder.itemView.layoutParams.height =
                                recyclerView.height - headItemView!!.height - U.dp2px(20)
                        } else {
                            holder.itemView.layoutParams.height =
                                recyclerView.height - U.dp2px(100) - headItemView!!.height - U.dp2px(20)
                        }
                        holder.itemView.requestLayout()
                    }

                }
                val layout = emptyItemView?.findViewById<View>(R.id.emptyLayout) as? CommonAbnormalLayout
                // The first text is used when no member lessons are cached either, and the second
                // when the load-more item follows.
                layout?.tv1?.text = if (isMoreLessonEmpty()) "暂无短视频" else "暂无会员专享短视频"
            }
        })
    }

    private fun makeHeaderUI(
        view: View,
        info: ObserKListResp.DataItem?,
        magicLogic: ObserMagicMirrorLogicHandle
    ) {
        val nameText = view.findViewById<TextView>(R.id.nameText)
        nameText.text = info?.kinfo?.kname
        val subText = view.findViewById<TextView>(R.id.subjectText)
        // A missing subject name leaves an empty string after the label, and a missing difficulty
        // passes an empty string to getLevelIcon.
        subText.text = "学科 :  ${info?.sinfo?.sname ?: ""}"
        val icon = view.findViewById<ImageView>(R.id.levelIcon)
        icon.setImageResource(KListHelper.getLevelIcon(info?.kinfo?.diff ?: ""))
        val tagContainer = view.findViewById<LinearLayout>(R.id.tagContainer)
        KListHelper.makeTagLayout(tagContainer, info)

        val mmButton = view.findViewById<ImageView>(R.id.mmButton)
        // magicLogic receives the header's button and name text only after the header content has
        // been filled in.
        magicLogic.onPageReady(mmButton, view.findViewById<TextView>(R.id.nameText))
    }

    private fun makeItemIU(view: View, data: ObserLessonListResp.LessonInfo) {
        Glide.with(view.findViewById<ImageView>(R.id.image)).load(data.thumbnail).into(view.findViewById(R.id.image))
        view.setOnClickListener {
            // ignore clicks that come within the interval of the previous one
            val interval = 500
            // Uses the same key and tag key as the load-more handler, so both handlers pass
            // identical arguments to getKeyValue and setKeyValue.
            val key = "_x-X_x-X-x-X-xx_x-XX_x_"
            val tagKey = key.hashCode().toString() + "__C_L._"
            val lastClickTime = key.getKeyValue(tagKey) as? Long ?: 0L
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > interval) {
                onItemClick?.invoke(data)
                key.setKeyValue(tagKey, currentTime)
            }
        }
        val teacher = view.findViewById<TextView>(R.id.teacher)
        teacher.text = data.teacher_name
        val from = view.findViewById<TextView>(R.id.from)
        from.text = "来源: ${data.org_name ?: ""}"

        // Every branch sets both the title and the level text, so a recycled row never keeps the
        // previous lesson's prefix or badge.
        if (data.degree_level.isNullOrBlank()) {
            view.findViewById<TextView>(R.id.nameText).text = data.resname
            view.findViewById<LessonVideoLevelText>(R.id.levelText).setNone()
        } else {
            // Signs 1, 2 and 3 select the easy, middle and difficult styles and prefix the title
            // with the string from getEmptyStringByTargetWidth for 22 dp; any other sign shows the
            // plain title with no level.
            when (data.degree_sign) {
                1 -> {
                    view.findViewById<TextView>(R.id.nameText).text =
                        view.findViewById<TextView>(R.id.nameText).getEmptyStringByTargetWidth(U.dp2px(22)) + data.resname
                    view.findViewById<LessonVideoLevelText>(R.id.levelText).setEasy(data.degree_level)
                }

                2 -> {
                    view.findViewById<TextView>(R.id.nameText).text =
                        view.findViewById<TextView>(R.id.nameText).getEmptyStringByTargetWidth(U.dp2px(22)) + data.resname
                    view.findViewById<LessonVideoLevelText>(R.id.levelText).setMiddle(data.degree_level)
                }

                3 -> {
                    view.findViewById<TextView>(R.id.nameText).text =
                         view.findViewById<TextView>(R.id.nameText).getEmptyStringByTargetWidth(U.dp2px(22)) + data.resname
                    view.findViewById<LessonVideoLevelText>(R.id.levelText).setDifficult(data.degree_level)
                }

                else -> {
                    view.findViewById<TextView>(R.id.nameText).text = data.resname
                    view.findViewById<LessonVideoLevelText>(R.id.levelText).setNone()
                }
            }
        }
        // Label sign 1 shows VIP and 2 boutique; a blank name or any other sign clears the tag,
        // which also resets recycled rows.
        if (data.label_name.isNullOrBlank()) {
            view.findViewById<LessonVideoTag>(R.id.tagView).setNone()
        } else {
            when (data.label_sign) {
                1 -> {
                    view.findViewById<LessonVideoTag>(R.id.tagView).setVIP(data.label_name)
                }

                2 -> {
                    view.findViewById<LessonVideoTag>(R.id.tagView).setBoutique(data.label_name)
                }

                else -> {
                    view.findViewById<LessonVideoTag>(R.id.tagView).setNone()
                }
            }
        }
    }

    /**
     * A full page of 20 or more ends with the loading footer and a shorter one with the load-more
     * item, e.g. 12 items leave the load-more item last.
     */
    fun makeNextPage(recyclerView: RecyclerView, dataList: List<ObserLessonListResp.LessonInfo>) {
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.apply {
            hasMoreData = dataList.size >= pageSizeMin
            // Drops the current footer before appending; after makeFirstPage the list always holds
            // at least the header, so last() has an element.
            list.remove(list.last())
            list.addAll(dataList)
            list.add(if (hasMoreData) loadingBean else loadMoreItemBean)
            notifyDataSetChanged()
        }
    }

    /**
     * Clears hasMoreData and makes the load-more item the footer; because apply is inline, the
     * return exits the method and skips the refresh when that item is already last.
     */
    fun makeFooterNoMore(recyclerView: RecyclerView) {
        hasMoreData = false
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.apply {
            val last = list.last()
            if (last == loadMoreItemBean) {
                return
            }
            list.remove(last)
            list.add(loadMoreItemBean)
            notifyDataSetChanged()
        }
    }

    /**
     * Same replace-unless-already-last pattern with the loading footer; hasMoreData is left
     * unchanged.
     */
    fun makeFooterLoading(recyclerView: RecyclerView) {
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.apply {
            val last = list.last()
            if (last == loadingBean) {
                return
            }
            list.remove(last)
            list.add(loadingBean)
            notifyDataSetChanged()
        }
    }

    /**
     * Same pattern with the error footer.
     */
    fun makeFooterError(recyclerView: RecyclerView) {
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.apply {
            val last = list.last()
            if (last == errorBean) {
                return
            }
            list.remove(last)
            list.add(errorBean)
            notifyDataSetChanged()
        }
    }

    fun appendMoreLesson(recyclerView: RecyclerView, dataList: List<ObserLessonListResp.LessonInfo>) {
        val adapter = recyclerView.adapter as? OKRecyclerViewAdapter
        if (adapter != null) {
            val list = adapter.list
            if (list.isNullOrEmpty()) return
            // Uses pageSize: 20 items end the list with the loading footer, and 7 items end it
            // with noMoreBean.
            moreLessonHasMoreData = dataList.size >= pageSize
            // When the load-more item is last, it stays in place and is marked complete, so member
            // lessons follow it; later pages find a footer last and take the else branch, which
            // replaces that footer.
            if (list.last() == loadMoreItemBean) {
                loadMoreItemView?.showComplete()
                list.addAll(dataList)
                list.add(if (moreLessonHasMoreData) loadingBean else noMoreBean)
                adapter.notifyDataSetChanged()
            }else{
                list.remove(list.last())
                list.addAll(dataList)
                list.add(if (moreLessonHasMoreData) loadingBean else noMoreBean)
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun onMoreLessonEmpty(recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter as? OKRecyclerViewAdapter
        if (adapter != null) {
            val list = adapter.list ?: return
            if (list.isNullOrEmpty()) return
            moreLessonHasMoreData = false
            // With the empty item present, the load-more item is removed, leaving the header and
            // the empty item; otherwise it becomes noMoreBean.
            if (list.last() == loadMoreItemBean) {
                if (list.contains(emptyItemBean)) {
                    list.remove(list.last())
                    adapter.notifyDataSetChanged()
                } else {
                    list.remove(list.last())
                    list.add(noMoreBean)
                    adapter.notifyDataSetChanged()
                }
            } else {
                // Any other footer is replaced with noMoreBean.
                list.remove(list.last())
                list.add(noMoreBean)
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun onMoreLessonLoadError(recyclerView: RecyclerView, meta: OkayHttpMeta?) {
        // If the load-more item is still last, it returns to showing its arrow so it can be
        // clicked again; once member lessons have loaded, the error footer replaces the current
        // one; in any other state nothing changes and no toast is shown.
        if (isStateBottomLoadMoreItem(recyclerView)) {
            loadMoreItemView?.showArrow()
            meta?.emsg.toastOnFailed()
        } else if (isStateMoreLessonLoaded()) {
            makeFooterError(recyclerView)
            meta?.emsg.toastOnFailed()
        }
    }

    fun isStateBottomLoadMoreItem(recyclerView: RecyclerView): Boolean {
        val adapter = recyclerView.adapter as? OKRecyclerViewAdapter
        // Empty list or missing adapter yields false instead of letting last() throw.
        return adapter != null && adapter.list.isNotEmpty() && adapter.list.last() == loadMoreItemBean
    }

    /**
     * True once appendMoreLesson has called showComplete on the load-more view; false if that view
     * was never created.
     */
    fun isStateMoreLessonLoaded(): Boolean = loadMoreItemView?.isStateComplete == true
}
