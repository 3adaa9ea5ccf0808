/*
 * Shows a pager of clap records with a result panel for the record on the current page. It opens
 * from a record list, which sends the records through OcrPreventOverflowLocalBinder, or from a
 * push, which sends only a photo ID and fetches the record with OcrClapHttp. onCreate reads the
 * intent before building the views, then either shows the passed records or loads one. mData,
 * mPhotoId and mTotalPhotoCount are shared: successUI fills the pager from mData,
 * scrollSpecifiedPager picks the page matching mPhotoId, and showResultView then sets mPhotoId to
 * the ID of the record on screen.
 */
package com.lorvavik.jx.ocr.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrDetailViewPagerAdapter
import com.lorvavik.jx.ocr.model.bean.ClapDetailData
import com.lorvavik.jx.ocr.model.bean.OcrClapRecordDetailHelper
import com.lorvavik.jx.ocr.model.http.OcrClapHttp
import com.lorvavik.jx.ocr.util.OcrClapResultCollapseViewHelper
import com.lorvavik.jx.ocr.util.OcrPreventOverflowLocalBinder
import com.lorvavik.jx.ocr.widget.OcrClapResultCollapseView.State
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.dp2px
import com.lorvavik.phone.bridge.internal.value
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.internal.toastNetworkError
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.ui.base.OkayBaseActivity

import kotlinx.android.synthetic.main.ocr_activity_clap_detail.*

class OcrClapRecordDetailActivity : OkayBaseActivity() {

    private lateinit var myViewPagerAdapter: OcrDetailViewPagerAdapter
    private var mTotalPhotoCount = 0
    // Set true only for push launches. scrollSpecifiedPager passes it to showResultView, which
    // hands it to showOf inverted as its second argument.
    private var expandResultFloatingView = false

    // Lazy, so the helper attaches to container on first use in showResultView, after
    // setContentView has inflated container.
    private val resultCollapseViewHelper: OcrClapResultCollapseViewHelper by lazy {
        OcrClapResultCollapseViewHelper(OcrClapResultCollapseViewHelper.From.RECORD_DETAIL)
            .apply { attach(container) }
    }

    private var from = -1
    // -1 means no ID was given. Once a page is shown it holds that page's record ID, which
    // onPageSelected compares against.
    private var mPhotoId = -1L
    private var cancelHandler = HttpCancel()
    private var mData = arrayListOf<ClapDetailData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_activity_clap_detail)
        initIntent()
        initView()
        initEmptyView()
        initListRv()
        initListener()

        // Any other "from" value, including the -1 default, leaves the screen on the loading
        // layout. A list launch whose records did not arrive loads the record as a push does.
        when (from) {
            // Passes false because list records already carry their own IDs; only a fetched record
            // gets mPhotoId written into it.
            FROM_LIST -> if (mData.isEmpty()) loadData() else successUI(false)
            FROM_PUSH -> {
                expandResultFloatingView = true
                loadData()
            }
        }
    }

    override fun onDestroy() {
        // A request still in flight is cancelled, so it no longer holds this screen.
        cancelHandler.cancel()
        super.onDestroy()
    }

    private fun initIntent() {
        from = intent.getIntExtra("from", -1)
        mPhotoId = intent.getLongExtra("photoId", -1)
        (OcrPreventOverflowLocalBinder[intent] as ArrayList<ClapDetailData>?)?.let {
            mData = it
        }
    }

    private fun initView() {
        updateTitle("魔拍记录")
        container.initLayoutChangeAble(loading, errorLayout, emptyLayout, dataLayout)
        container.showLoadingLayout()
        // 默认全黑
        container.setBackgroundColor(Color.BLACK)
        order_detailcontainer.visibility = View.VISIBLE

        tv_title.post {
            // post waits for layout, so container.width is measured; the title may use the width
            // minus 100dp.
            tv_title.maxWidth = container.width - dp2px(100)
        }
    }

    private fun initEmptyView() {
        emptyLayout.tv2.isSingleLine = false
        emptyLayout.tv1.text = "没有魔拍记录"
        emptyLayout.tv2.text = "使用魔拍诊断薄弱知识点！"
        emptyLayout.iv.setImageResource(R.drawable.ocr_anyrecord_empty)
    }

    private fun initListRv() {
        myViewPagerAdapter = OcrDetailViewPagerAdapter(this)
        teach_anyviewpager.adapter = myViewPagerAdapter
    }

    private fun initListener() {
        backIcon.setOnClickListener2 {
            finish()
        }
        errorLayout.components.retryButton.setOnClickListener2 {
            if (isNetworkAvailable()) {
                loadData()
                // Runs after loadData to reapply the title, layout group, loading layout and black
                // background.
                initView()
            } else {
                toastNetworkError()
            }
        }

        teach_anyviewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                if (teach_anyviewpager != null) {
                    val index = teach_anyviewpager.currentItem
                    // currentItem indexes mData directly, so pager pages must follow mData order.
                    val photoInfo: ClapDetailData = mData[index]
                    val frontPhotoId: Long = mPhotoId
                    // Skips the page already shown. scrollSpecifiedPager sets currentItem while
                    // mPhotoId still equals that page's ID, so the selection returns here and
                    // showResultView is called once, explicitly.
                    if (frontPhotoId == photoInfo.photoId) {
                        return
                    }
                    // 刷新标题栏
                    updateTitleLayout(index)
                    showResultView(photoInfo)
                }
            }
        })
    }

    private fun updateTitleLayout(currentIndex: Int) {
        tv_index.visibility = View.GONE
        if (mTotalPhotoCount >= 1) {
            // For example, index 2 with 5 photos gives "3/5". The text is set only when there is
            // at least one photo.
            tv_index.text = "${currentIndex + 1}/${mTotalPhotoCount}"
        }
    }

    private fun updateTitle(title: String) {
        tv_title.text = title
    }

    private fun loadData() {
        // reset
        mData.clear()
        container.setBackgroundColor(Color.BLACK)
        container.showLoadingLayout()

        OcrClapHttp.fetchDetail(mPhotoId, cancelHandler, {
            // A null result adds nothing and leaves the loading layout showing.
            if (it != null) {
                mData.add(it)
                successUI(true)
            }
        }, { msg, code ->
            if (dataLayout.visibility == View.VISIBLE) {
                toastOnFailed(msg)
            } else {
                container.setBackgroundColor(Color.WHITE)
                container.showErrorLayout()
            }
        })
    }

    private fun successUI(fromPush: Boolean) {
        mTotalPhotoCount = mData.size
        container.setBackgroundColor(Color.BLACK)
        container.showDataLayout()
        OcrClapRecordDetailHelper.getFirstPage(myViewPagerAdapter, mData)
        if (fromPush) {
            // Gives the single fetched record the requested ID, so scrollSpecifiedPager finds it
            // at index 0.
            mData[0].photoId = mPhotoId
        }
        scrollSpecifiedPager()
    }

    private fun scrollSpecifiedPager() {
        var pagePosition = 0
        // -1 means no photo ID was given, so the pager stays on the first page; so does an ID that
        // is not in the list.
        if (mPhotoId != -1L) {
            // indexOfLast picks the last match and returns -1 if none. With IDs [7, 9, 9], ID 9
            // gives page 2, and ID 5 gives -1, which is raised to 0.
            pagePosition = mData.indexOfLast {
                mPhotoId == it.photoId
            }.coerceAtLeast(0)
        }
        teach_anyviewpager.currentItem = pagePosition
        updateTitleLayout(pagePosition)

        // Needs a non-empty mData. Both callers of successUI reach it only with at least one
        // record.
        val photoInfo: ClapDetailData = mData[pagePosition]
        showResultView(photoInfo, toExpandResultView = expandResultFloatingView)
    }

    private fun showResultView(data: ClapDetailData, toExpandResultView: Boolean = false) {
        // From here on, mPhotoId tracks the shown record, and later page selections compare
        // against it.
        mPhotoId = data.photoId.value()
        resultCollapseViewHelper.updateIds(data.photoId)
        // Status 0 maps to WAIT, 1 to SUCCESS after loading the result data, and 2 to FAILED after
        // setting the reason. Any other value is treated as WAIT.
        val state = when (data.status) {
            0 -> {
                State.WAIT
            }
            1 -> {
                resultCollapseViewHelper.tryShowSuccessData(data)
                State.SUCCESS
            }
            2 -> {
                resultCollapseViewHelper.updateFailReason(data.failReason)
                State.FAILED
            }
            else -> State.WAIT
        }
        resultCollapseViewHelper.showOf(state, !toExpandResultView)
    }

    companion object {

        private const val FROM_LIST = 1
        private const val FROM_PUSH = 2

        fun launcherActivityFromRecordList(context: Context, photoId: Long, list: ArrayList<ClapDetailData>) {
            val intent = Intent(context, OcrClapRecordDetailActivity::class.java)
            // Starting an activity from a non-Activity context on Android requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("from", FROM_LIST)
            intent.putExtra("photoId", photoId)
            val bundle = Bundle()
            // The list goes into the bundle through the binder, and initIntent reads it back with
            // the same binder.
            OcrPreventOverflowLocalBinder.putTo(bundle, list)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * No list is sent, so onCreate goes down the FROM_PUSH branch and fetches the record by
         * photoId.
         */
        fun launcherActivityFromPush(context: Context, photoId: Long) {
            val intent = Intent(context, OcrClapRecordDetailActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("from", FROM_PUSH)
            intent.putExtra("photoId", photoId)
            context.startActivity(intent)
        }
    }

}
