/*
 * Builds and updates a RecyclerView list of live or replay lessons, where a type of 1 means live
 * and 2 means replay, and handles taps on its rows. makeFirstPage creates the adapter, and
 * appendData, makeBottomNoMore, makeBottomLoading and makeBottomError later edit the adapter's
 * list in place. Each of those later calls first drops the list's last element, taken to be the
 * footer, then appends a new footer. For live lists, classfyDataList keeps running in-progress and
 * not-started lists across pages, so the whole list is rebuilt on each page. A row tap is
 * throttled, then passes through checkVipRightClick to onPlayBtnClick, which records the tapped
 * item so videoEventListener can report start and stop for the video page it opened.
 */
package com.lorvavik.jx.module.student

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.inflateView
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.visibilityGone
import com.lorvavik.jx.lib.baseutil.ext.visibilityShow
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonNoMoreFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.ErrorItem
import com.lorvavik.jx.lib.widget.recyclerView.LoadingItem
import com.lorvavik.jx.lib.widget.recyclerView.NoMoreItem
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewAdapter
import com.lorvavik.jx.lib.widget.recyclerView.OKRecyclerViewItem
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.VideoPlayEventListener
import com.lorvavik.jx.module.base.commonLogic.VideoPlayInfo
import com.lorvavik.jx.module.base.commonLogic.VipRightUtil
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil.launchOkayActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil.launchVideoPlayActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil.launchVideoPlayActivityForFakeLiving
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.bean.StuLivingListResp
import com.lorvavik.jx.module.student.xet.StartVipEventReport
import com.lorvavik.jx.module.student.xet.XDFLivingActivity
import com.lorvavik.jx.student.umeng.UMengInterface

import java.util.ArrayList

/**
 * 直播/回放列表的构建与条目点击处理
 */
class ListHelper {
    /**
     * Set on each page from that page's size and cleared by makeBottomNoMore; setLastBean reads it
     * to choose a loading footer or a no-more footer.
     */
    var hasMoreData = false
    /**
     * Collects every in-progress item (course_state 1) from all pages handled so far, because
     * classfyDataList never clears it.
     */
    var livingList = ArrayList<StuLivingListResp.Data>()
    /**
     * Collects every not-started item (course_state 2) from all pages, kept across calls like
     * livingList.
     */
    var notStartList = ArrayList<StuLivingListResp.Data>()
    /**
     * Holds the latest combined result of classfyDataList, which is what the adapter shows for
     * live lists.
     */
    var temporyList = ArrayList<StuLivingListResp.Data>()

    private val loadingText = "加载中"
    private val noMoreText_Living = "以上为全部内容"
    private val noMoreText_Playback = "以上为全部内容"
    private val errorText = "加载失败"

    /**
     * 见底文案
     */
    private fun setLastBean(list: MutableList<Any>, type: Int) {
        // Only one footer is appended, and the bottom* methods depend on that when they remove the
        // last element.
        if (hasMoreData) {
            CommonLoadingFooterItemBean().apply {
                text = loadingText
                list.add(this)
            }
        } else {
            CommonNoMoreFooterItemBean().apply {
                text = when (type) {
                    1 -> noMoreText_Living
                    2 -> noMoreText_Playback
                    else -> ""
                }
                list.add(this)
            }
        }
    }

    /**
     * 构成第一页内容
     */
    fun makeFirstPage(recyclerView: RecyclerView, list: List<StuLivingListResp.Data>, type: Int) {
        // A full page means more may follow: 10 or more items gives true, and 9 gives false.
        hasMoreData = list.size >= pageSizeMin
        OKRecyclerViewAdapter().apply {
            register(CommonErrorFooterItemBean::class.java, ErrorItem())
            register(CommonLoadingFooterItemBean::class.java, LoadingItem())
            register(CommonNoMoreFooterItemBean::class.java, NoMoreItem())
            register(StuLivingListResp.Data::class.java, object : OKRecyclerViewItem<StuLivingListResp.Data>() {
                override fun onCreateView(parent: ViewGroup): View {
                    return parent.inflateView(R.layout.stu_item_living_list_extend)
                }

                override fun onBind(holder: RecyclerView.ViewHolder, data: StuLivingListResp.Data) {
                    // classfyDataList sets show_tag only on the first item of each state group, so
                    // the state header shows once per group.
                    if (data.show_tag) {
                        holder.itemView.findViewById<RelativeLayout>(R.id.rl_live_status).visibility = View.VISIBLE
                        if (data.course_state == 1){
                            holder.itemView.findViewById<ImageView>(R.id.iv_live_status).setBackgroundResource(R.drawable.ic_tab_yun_living)
                            holder.itemView.findViewById<OKTextView>(R.id.ot_live_status).text = "进行中"
                        }else if (data.course_state == 2){
                            holder.itemView.findViewById<ImageView>(R.id.iv_live_status).setBackgroundResource(R.drawable.ic_tab_yun_notstart)
                            holder.itemView.findViewById<OKTextView>(R.id.ot_live_status).text = "未开始"
                        }
                    }else{
                        holder.itemView.findViewById<RelativeLayout>(R.id.rl_live_status).visibilityGone()
                    }
                    holder.itemView.findViewById<TextView>(R.id.nameText).text = data.course_name
                    holder.itemView.findViewById<TextView>(R.id.timeText).text = data.course_time
                    holder.itemView.findViewById<TextView>(R.id.teacherText).text = "导学助手：" + data.teacher_name
                    // Converts the label id to Int here; setLessonTab colours only ids 1 and 2.
                    setLessonTab(holder.itemView.findViewById(R.id.lesson_tab),data.course_label.label_id.toInt(),data.course_label.label_name)
                    when (type){
                        1 -> {
                            //直播列表
                            holder.itemView.findViewById<ImageView>(R.id.playBtn).visibilityShow()
                            holder.itemView.setOnClickListener {
                                // 防抖：500ms 内的重复点击忽略
                                val key = "${hashCode()}___Yt8k_O9s8dF989sD_YU6d8fU"
                                val currentPageClickTime = (getKeyValue(key) as? Long) ?: 0L
                                val now = System.currentTimeMillis()
                                // Example: an accepted tap at 1000 ms makes a tap at 1400 ms
                                // ignored (400 is not over 500), while 1501 passes; the stored
                                // time changes only on accepted taps.
                                if ((now - currentPageClickTime) > 500) {
                                    checkVipRightClick(data, type)
                                    reportEvent(data, type)
                                    setKeyValue(key, now)
                                }
                            }
                        }
                        2 ->{
                            //直播回放
                            holder.itemView.findViewById<RelativeLayout>(R.id.rl_live_status).visibilityGone()
                            holder.itemView.findViewById<ImageView>(R.id.playBtn).visibilityGone()
                            holder.itemView.setOnClickListener {
                                // 防抖：500ms 内的重复点击忽略
                                val key = "${hashCode()}___Yt8k_O9s8dF989sD_YU6d8fU"
                                val currentPageClickTime = (getKeyValue(key) as? Long) ?: 0L
                                val now = System.currentTimeMillis()
                                if ((now - currentPageClickTime) > 500) {
                                    checkVipRightClick(data, type)
                                    reportEvent(data, type)
                                    setKeyValue(key, now)
                                }
                            }
                        }
                        else ->{
                            holder.itemView.findViewById<ImageView>(R.id.playBtn).visibilityGone()
                        }
                    }
                }
            })
            // Live data is split into in-progress and not-started groups and shown in that order;
            // other types keep the server order.
            if (type == 1) {
                //直播：针对直播列表做分类 ,针对data类的show_tag属性 作何时需要显示上边的tag，或者其他tag的依据
                temporyList = classfyDataList(list)
                this.list.addAll(temporyList)
            } else {
                this.list.addAll(list)
            }
            // The footer has to be added last, because later calls remove the last element to
            // replace it.
            setLastBean(this.list, type)
            recyclerView.adapter = this
        }
    }


    fun setLessonTab(view: TextView, id: Int, nametab: String) {
        view.text = nametab
        // Ids other than 1 and 2 set the text but leave the background unchanged.
        when (id) {
            //绿
            1 -> view.setBackgroundResource(R.drawable.lesson_tab_green)
            //黄
            2 -> view.setBackgroundResource(R.drawable.lesson_tab_yellow)
        }
    }

    //最近点击的条目及其类型，视频页启停时用于上报
    private var itemClickedLivingType: Int? = null
    private var itemClickedLivingData: StuLivingListResp.Data? = null
    //最近点击打开的视频页标识
    private var itemClickedVideoPageSign: String? = null
    /**
     * Stores the tapped item and type before launching, so videoEventListener can tie the video
     * page's start and stop to this item.
     */
    private fun onPlayBtnClick(data: StuLivingListResp.Data, livingType: Int) {
        itemClickedLivingData = data
        itemClickedLivingType = livingType
        when (data.source_type) {
            1 -> {
                // For source_type 1, no page sign is recorded, so itemClickedVideoPageSign keeps
                // any earlier value.
                XDFLivingActivity.launch(data.course_video_url, data, livingType)
            }
            3 -> {
                when (livingType) {
                    1 -> {
                        val now = System.currentTimeMillis()
                        // Times are compared in milliseconds against System.currentTimeMillis.
                        if (now < data.start_time) {
                            toast("未开始，暂不能播放")
                            return
                        } else if (now >= data.end_time) {
                            // Once the lesson has ended, it opens the leave page instead of
                            // playing.
                            launchOkayActivity(
                                    AppPageRecord.lastActivity, OkayActivityRoute
                                    .StudentLessonLeaveActivity
                            )
                            return
                        } else if (!U.isNetworkAvailable()) {
                            toastNetworkError()
                            return
                        } else {
                            // Plays a recording as if live, starting from the elapsed time:
                            // start_time 1000 with now 3000 begins 2000 ms in. The callback passed
                            // in opens the same leave page.
                            itemClickedVideoPageSign =  launchVideoPlayActivityForFakeLiving(GlobalApplication.getApplication(), data.course_video_url, data.course_name, now - data.start_time) {
                                launchOkayActivity(
                                        AppPageRecord.lastActivity, OkayActivityRoute
                                        .StudentLessonLeaveActivity
                                )
                            }
                        }
                    }
                    2 -> {
                        if (!U.isNetworkAvailable()) {
                            toastNetworkError()
                            return
                        }
                        // Replays start from the beginning; the returned sign is kept so that only
                        // this page's events are reported.
                        itemClickedVideoPageSign = launchVideoPlayActivity(GlobalApplication.getApplication(), data.course_video_url, data.course_name)
                    }
                }
            }
            else -> {
                toast("暂时无法播放")
            }
        }
    }

    companion object {
        /**
         * Page-size threshold used by makeFirstPage and appendData to decide whether more data is
         * expected.
         */
        const val pageSizeMin = 10
    }

    internal val videoEventListener = object : VideoPlayEventListener {
        override fun pageCreate(info: VideoPlayInfo) {
            super.pageCreate(info)
        }

        override fun pageDestroy(info: VideoPlayInfo) {
            super.pageDestroy(info)
        }

        override fun pageStart(info: VideoPlayInfo) {
            // Reports only for the video page opened by the latest tap; other video pages and
            // earlier launches are ignored.
            if (info.sign == itemClickedVideoPageSign && itemClickedLivingData != null) {
                StartVipEventReport.onStartVipPageStart(itemClickedLivingData!!, itemClickedLivingType!!, info.activity as OkayBaseActivity)
            }
        }

        override fun pageStop(info: VideoPlayInfo) {
            // Uses the same sign match as pageStart, so start and stop reports pair up for one
            // page.
            if (info.sign == itemClickedVideoPageSign && itemClickedLivingData != null) {
                StartVipEventReport.onStartVipPageStop(itemClickedLivingData!!, itemClickedLivingType!!, info.activity as OkayBaseActivity)
            }
        }
    }

    fun reportEvent(data: StuLivingListResp.Data, type: Int) {
        var event = ""
        when(type) {
            1 -> { event = "living_item_click"}
            2 -> { event = "record_item_click"}
        }
        val map = hashMapOf<String, String>()
        // Identifies the tap by the user id and course id joined with an underscore.
        map.put("uid_sourceid", OKUser.getUid() + "_" + data.course_id)
        UMengInterface.report(event, map)
    }

    fun appendData(recyclerView: RecyclerView, list: List<StuLivingListResp.Data>, type: Int) {
        // The new page's size decides the next footer, so a short page ends paging.
        hasMoreData = list.size >= pageSizeMin
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.let {
            // Drops the current footer before adding data; setLastBean adds a new one afterwards.
            it.list.remove(it.list.last())
            if (type == 1) {
                //直播
                temporyList = classfyDataList(list)
                it.list.clear()
                it.list.addAll(temporyList)
            } else {
                // Replay pages are appended after the existing rows.
                it.list.addAll(list)
            }
            setLastBean(it.list, type)
            it.notifyDataSetChanged()
        }
    }

    fun makeBottomNoMore(recyclerView: RecyclerView, type: Int) {
        // Setting this false makes setLastBean add the no-more footer in place of the current
        // footer.
        hasMoreData = false
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.let {
            it.list.remove(it.list.last())
            setLastBean(it.list, type)
            it.notifyDataSetChanged()
        }
    }

    fun makeBottomLoading(recyclerView: RecyclerView) {
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.let {
            it.list.remove(it.list.last())
            // Swaps the footer for a loading footer without changing hasMoreData.
            it.list.add(CommonLoadingFooterItemBean().apply { text = loadingText })
            it.notifyDataSetChanged()
        }
    }

    fun makeBottomError(recyclerView: RecyclerView) {
        (recyclerView.adapter as? OKRecyclerViewAdapter)?.let {
            it.list.remove(it.list.last())
            // Swaps the footer for an error footer; a later makeBottomLoading or appendData
            // replaces it again.
            it.list.add(CommonErrorFooterItemBean().apply { text = errorText })
            it.notifyDataSetChanged()
        }
    }

    fun classfyDataList(newList: List<StuLivingListResp.Data>): ArrayList<StuLivingListResp.Data> {
        //将直播分为 进行中、未开始 在列表中显示tag
        var tempoList = ArrayList<StuLivingListResp.Data>()
        // Items whose course_state is neither 1 nor 2 are dropped from the result.
        for (data in newList) {
            if (data.course_state == 1) {
                if (livingList.isEmpty()) {
                    // Only the first in-progress item ever added gets the tag, so later pages add
                    // untagged items to the same group. Example: page one with states [2,1,2] tags
                    // the second and first items; a page two with [1] adds an untagged item after
                    // them.
                    data.show_tag = true
                }
                livingList.add(data)
            }else if (data.course_state == 2){
                if (notStartList.isEmpty()) {
                    data.show_tag = true
                }
                notStartList.add(data)
            }
        }
        // In-progress items always come before not-started items, each group in arrival order.
        tempoList.addAll(livingList)
        tempoList.addAll(notStartList)
        return tempoList
    }


    fun checkVipRightClick(data: StuLivingListResp.Data, livingType: Int ) {
        // If course_label is null, the tap does nothing.
        data.course_label?.let {
            when(it.label_id?.toInt()) {
                // Label 2 plays only after VipRightUtil.checkIsVip runs its callback; all other
                // labels play straight away.
                2 -> {
                    VipRightUtil.checkIsVip {
                        onPlayBtnClick(data, livingType)
                    }
                }
                else -> {
                    onPlayBtnClick(data, livingType)
                }
            }
        }
    }


}
