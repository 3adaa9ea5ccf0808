/*
 * Shows a swipeable pager of photo results for one instruct id, with a collapsible result panel
 * for the current page. Pages come from the list passed in the intent, or from
 * OcrJkHttp.fetchDetail. Either path ends in successUI, which fills the adapter, moves to the page
 * whose photoId matches mPhotoId and shows that page's result. mPhotoId always holds the photo id
 * whose result was last shown, and the scroll listener compares it to decide when to refresh.
 * onCreate sets up the loading, error, empty and data layouts through initLayoutChangeAble before
 * any show call switches between them.
 */
package com.lorvavik.jx.ocr.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrDetailViewPagerAdapter
import com.lorvavik.jx.ocr.model.bean.JkDetailItem
import com.lorvavik.jx.ocr.model.http.OcrJkHttp
import com.lorvavik.jx.ocr.util.OcrJkRecordDetailHelper
import com.lorvavik.jx.ocr.util.OcrJkResultCollapseViewHelper
import com.lorvavik.jx.ocr.util.OcrPreventOverflowLocalBinder
import com.lorvavik.jx.ocr.widget.OcrJKResultCollapseView
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.dp2px
import com.lorvavik.phone.bridge.internal.value
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.toastNetworkError
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.MagicCommonAbnormalLayout
import com.lorvavik.phone.bridge.ui.base.OkayBaseActivity

class OcrJkRecordDetailActivity : OkayBaseActivity() {
    lateinit var myViewPagerAdapter: OcrDetailViewPagerAdapter
    /**
     * -1 when the extra is absent; sent unchanged to fetchDetail and to the result panel.
     */
    private var mInstructId: Long = -1
    private var from: Int = -1 //来自哪里的跳转：1: 记录列表 2:推送消息
    /**
     * showResultView overwrites this each time, so after the first page is shown it tracks the
     * page whose result panel is current.
     */
    private var mPhotoId: Long = -1 //从记录列表点进到详情页时，当前显示第index页数据的photoId
    /**
     * One HttpCancel serves every loadData request and is cancelled in onDestroy.
     */
    private var cancelHandler = HttpCancel()
    /**
     * Backs both the pager lookups (mData[currentItem]) and the page count; either replaced from
     * the intent or cleared and refilled by loadData.
     */
    private var mData = arrayListOf<JkDetailItem>()
    private var mTitle: String? = null
    /**
     * Stays 0 until successUI runs, and while it is 0 updateTiltleLayout leaves the index text
     * unchanged.
     */
    private var mTotalPhotoCount = 0

    /**
     * Read only by scrollSpecifiedPager, so only the first page shown can open expanded; pages
     * reached by swiping use the default false.
     */
    private var expandResultFloatingView = false//是否默认展开悬浮框

    /**
     * Lazy, so the helper is created and attached to the container on the first showResultView
     * call, after data has been shown.
     */
    private val resultCollapseViewHelper: OcrJkResultCollapseViewHelper by lazy {
        OcrJkResultCollapseViewHelper(OcrJkResultCollapseViewHelper.From.RECORD_DETAIL)
            .also {
                it.attach(findViewById(R.id.container))
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_activity_jk_detail)
        //<editor-fold desc="initdata">
        initIntent()
        initView()
        initEmptyView()
        initListRv()
        initListener()
        // Only 1 (record list) and 2 (push) are handled. The record list passes its items in the
        // intent, so the pages show without a request unless none arrived, in which case the
        // detail is fetched. A push carries only ids, so the detail is
        // fetched and the result panel opens expanded. Any other value leaves the loading layout
        // showing.
        when (from) {
            1 -> {
                if (mData.isEmpty()) loadData() else successUI()
            }
            2 -> {
                expandResultFloatingView = true
                loadData()
            }
            else -> {
            }
        }
        //</editor-fold>
    }

    override fun onDestroy() {
        // A request still in flight is cancelled, so it no longer holds this screen.
        cancelHandler.cancel()
        super.onDestroy()
    }

    /**
     * Missing extras fall back to -1. If the binder returns null, mData stays empty, which sends a
     * record-list launch to loadData.
     */
    private fun initIntent() {
        mInstructId = intent.getLongExtra("instructId", -1)
        from = intent.getIntExtra("from", -1)
        mPhotoId = intent.getLongExtra("photoId", -1)
        mTitle = intent.getStringExtra("title")
        OcrPreventOverflowLocalBinder.get(intent)?.let {
            mData = it as ArrayList<JkDetailItem>
        }
    }

    /**
     * Also run again from the retry button, resetting to the loading layout on a black background.
     */
    private fun initView() {
        initLayoutChangeAble(
            findViewById(R.id.container),
            findViewById(R.id.loading),
            findViewById(R.id.errorLayout),
            findViewById(R.id.emptyLayout),
            findViewById(R.id.dataLayout)
        )
        showLoadingLayout(findViewById(R.id.container))
        findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.BLACK)
        findViewById<FrameLayout>(R.id.order_detailcontainer).visibility = View.VISIBLE
        //标题最大宽度为容器宽度减去140dp
        findViewById<TextView>(R.id.tv_title).post {
            findViewById<TextView>(R.id.tv_title).maxWidth =
                findViewById<FrameLayout>(R.id.container).width - dp2px(140)
        }
    }

    private fun initEmptyView() {
        // Allows the second hint line to wrap instead of being cut to one line.
        findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).tv2.isSingleLine = false
        findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).tv1.text = "没有魔拍记录"
        findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).tv2.text = "使用魔拍诊断薄弱知识点！"
        findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).iv.setImageResource(R.drawable.ocr_anyrecord_empty)
    }

    private fun initListRv() {
        // The adapter starts empty; OcrJkRecordDetailHelper.getFirstPage fills it in successUI.
        myViewPagerAdapter = OcrDetailViewPagerAdapter(this)
        findViewById<ViewPager>(R.id.teach_anyviewpager).adapter = myViewPagerAdapter
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.backIcon).setOnClickListener2 {
            finish()
        }
        // Retries only with a network; otherwise it toasts and the error layout stays.
        findViewById<ErrorLayout>(R.id.errorLayout).components.retryButton.setOnClickListener2 {
            if (isNetworkAvailable()) {
                loadData()
                initView()
            } else toastNetworkError()
        }

        findViewById<ViewPager>(R.id.teach_anyviewpager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }

            // Runs only once a swipe settles, not during a drag. The panel and index refresh only
            // when the settled page's photoId differs from mPhotoId. Example: photoIds [11,12,13]
            // with mPhotoId 11, swiping to page 1 gives "2/3" and page 12's result, and mPhotoId
            // becomes 12. Settling back on the same page changes nothing.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    myViewPagerAdapter.notifyDataSetChanged()
                    if (findViewById<ViewPager>(R.id.teach_anyviewpager) != null) {
                        val curItemIndex =
                            findViewById<ViewPager>(R.id.teach_anyviewpager).currentItem
                        // Indexes mData with the pager position, relying on the pages following
                        // mData's order.
                        val data = mData[curItemIndex]
                        if (mPhotoId != data.photoId) {
                            updateTiltleLayout(curItemIndex)
                            showResultView(
                                data.status,
                                data.failReason.value(),
                                mInstructId,
                                data.photoId.value()
                            )
                        }
                    }
                }
            }

        })
    }

    /**
     * Shows a 1-based position, e.g. index 0 of 5 pages gives "1/5".
     */
    private fun updateTiltleLayout(currentIndex: Int) {
        if (mTotalPhotoCount >= 1) {
            findViewById<TextView>(R.id.tv_index).text =
                "${currentIndex + 1}/${mTotalPhotoCount}"
        }
    }

    private fun updateTitle(title: String?) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    /**
     * Clearing first makes a successful fetch replace the old items rather than append to them.
     */
    private fun loadData() {
        mData.clear()
        findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.BLACK)
        showLoadingLayout(findViewById(R.id.container))
        OcrJkHttp.fetchDetail(mInstructId, cancelHandler, {
            // A null result passes the let untouched, so the loading layout stays.
            it?.let { result ->
                if (result.list.isNullOrEmpty()) {
                    // White background for the empty and error layouts, black for the photos.
                    findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.WHITE)
                    showEmptyLayout(findViewById(R.id.container))
                } else {
                    mTitle = result.title
                    result.list?.let { l -> mData.addAll(l) }
                    successUI()
                }
            }
        }, { errMsg, _ ->
            if (findViewById<RelativeLayout>(R.id.dataLayout).visibility == View.VISIBLE) {
                toastOnFailed(errMsg)
            } else {
                findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.WHITE)
                showErrorLayout(findViewById(R.id.container))
            }
        })
    }


    private fun successUI() {
        // Set before scrollSpecifiedPager so the index text there has a total.
        mTotalPhotoCount = mData.size
        updateTitle(mTitle)
        findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.BLACK)
        showDataLayout(findViewById(R.id.container))
        // Pages are handed to the adapter before scrollSpecifiedPager sets the current item and
        // reads mData[index].
        OcrJkRecordDetailHelper.getFirstPage(myViewPagerAdapter, mData)
        scrollSpecifiedPager()
    }

    private fun scrollSpecifiedPager() {
        var index = 0
        // -1 means no target photo, and a photoId not in the list (a push for a photo the list
        // no longer holds) finds none: both show the first page. When several items share the
        // photoId, the last match wins.
        if (mPhotoId != -1L) {
            mData.forEachIndexed { i, item ->
                if (mPhotoId == item.photoId) {
                    index = i
                }
            }
        }
        findViewById<ViewPager>(R.id.teach_anyviewpager).setCurrentItem(index)
        // Example: photoIds [11,12,13] and mPhotoId 12 give index 1, so the title reads "2/3" and
        // photo 12's result is shown.
        val data = mData[index]
        updateTiltleLayout(index)
        showResultView(
            status = data.status,
            failReason = data.failReason.value(),
            instructId = mInstructId,
            photoId = data.photoId.value(),
            expand = expandResultFloatingView
        )
    }


    companion object {


        /**
         * Used by the record list: the items travel through OcrPreventOverflowLocalBinder in a
         * bundle, and photoId picks the starting page.
         */
        fun launcherActivityFromRecordList(
            context: Context,
            title: String?,
            instructId: Long,
            photoId: Long,//当前显示第index页数据的dataid
            list: ArrayList<JkDetailItem>
        ) {
            val intent = Intent(context, OcrJkRecordDetailActivity::class.java).apply {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("from", 1)
                putExtra("title", title)
                putExtra("instructId", instructId)
                putExtra("photoId", photoId)
                val bundle = Bundle()
                OcrPreventOverflowLocalBinder.putTo(bundle, list)
                putExtras(bundle)
            }
            context.startActivity(intent)
        }

        /**
         * A push carries no title or items, so both come from fetchDetail.
         */
        fun launcherActivityFromPush(
            context: Context,
            instructId: Long,
            photoId: Long
        ) {
            val intent = Intent(context, OcrJkRecordDetailActivity::class.java).apply {
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra("from", 2)
                putExtra("instructId", instructId)
                putExtra("photoId", photoId)
            }
            context.startActivity(intent)
        }
    }



    /**
     * 动态更新悬浮球布局显示
     */
    private fun showResultView(
        status: Int,
        failReason: String?,
        instructId: Long,
        photoId: Long,
        expand: Boolean = false
    ) {
        // Stored here so the scroll listener compares against the page last shown.
        mPhotoId = photoId
        resultCollapseViewHelper.updateIds(instructId, photoId)
        //更新数据

        val state = when (status) {
            0 -> OcrJKResultCollapseView.State.WAIT
            1 -> OcrJKResultCollapseView.State.SUCCESS
            2 -> {
                resultCollapseViewHelper.updateFailReason(failReason)
                OcrJKResultCollapseView.State.FAILED
            }
            else -> {
                OcrJKResultCollapseView.State.WAIT
            }
        }
        // Passes !expand, so every call without expand passes true; only a push's first page
        // passes false.
        resultCollapseViewHelper.showOf(state, !expand)

    }
}
