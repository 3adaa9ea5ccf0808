/*
 * Shows one instruction record as swipeable photo pages, with a floating result panel for the
 * photo on screen. The launcher puts the source code, instruction id and photo id into the intent,
 * and onCreate reads them back. It then sets up the switchable loading, error, empty and data
 * layouts, the pager adapter and the listeners, and asks for the detail. On success the items fill
 * mData, the helper fills the adapter, and the pager moves to the requested photo. Each settled
 * swipe refreshes the counter and the panel, while mPhotoId records which photo the panel is
 * showing.
 */
package com.lorvavik.jx.ocr.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrTeachDetailViewPagerAdapter
import com.lorvavik.jx.ocr.model.OcrTeachHttp
import com.lorvavik.jx.ocr.model.bean.OcrTeachDetaiHelper
import com.lorvavik.jx.ocr.model.bean.OcrTeachDetailResp
import com.lorvavik.jx.ocr.widget.OcrTeachResultFloatingView
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.dp2px
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.internal.toastNetworkError
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.ui.base.OkayBaseActivity
import kotlinx.android.synthetic.main.ocr_activity_teach_detail.*

class OcrTeachDetailActivity : OkayBaseActivity() {

    companion object {
        fun launcherActivity(
            context: Context, form: Int, instructId: Long, photoId: Long
        ) {
            val intent = Intent(context, OcrTeachDetailActivity::class.java)
            // Starting an activity from a context that is not an Activity needs the new-task flag,
            // for example when called from a service or the application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("from", form)
            intent.putExtra("instructId", instructId)
            intent.putExtra("photoId", photoId)
            context.startActivity(intent)
        }
    }

    private var TAG: String = OcrTeachDetailActivity::class.java.simpleName

    // Every id defaults to -1 when its extra is missing, and viewPagerScorll reads a photo id of
    // -1 as having no target page.
    private var mInstructId: Long = -1
    private var from = -1
    private var mPhotoId: Long = -1      //页面需要跳转到对应的photoId
    private var expandResultFloatingView: Boolean  = false //from为2时直接展开UI
    private val anyDetailCancelHandler = HttpCancel()


    // Set from the response list size; the index counter is written only when this is above 1.
    private var mTotalPhotoCount = 0

    private var resultFloatingView: OcrTeachResultFloatingView? = null//浮窗

    lateinit var myViewPagerAdapter: OcrTeachDetailViewPagerAdapter
    // Indexed by pager position: the page-change listener reads mData[currentItem], so this list
    // must stay in the same order as the adapter's pages.
    private var mData: ArrayList<OcrTeachDetailResp.Item> = ArrayList()
    private var mTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_activity_teach_detail)
        initIntent()
        initView()
        initEmptyView()
        initListRv()
        initListener()
        loadData()
        setTitle(mTitle)
    }

    override fun onDestroy() {
        // A request still in flight is cancelled, so it no longer holds this screen.
        anyDetailCancelHandler.cancel()
        super.onDestroy()
    }

    private fun initIntent() {
        // Must run before loadData, because the fetch uses mInstructId.
        mInstructId = intent.getLongExtra("instructId", -1)
        from = intent.getIntExtra("from", -1)
        mPhotoId = intent.getLongExtra("photoId", -1)
        expandResultFloatingView = from == 2 //from为2时直接展开UI
    }

    private fun initView() {
        // Registers the four child layouts so the show*Layout calls switch which one is visible.
        container.initLayoutChangeAble(
            loading, errorLayout, emptyLayout, dataLayout
        )
        container.showLoadingLayout()

        container.setBackgroundColor(Color.BLACK)//设置根布局黑色

        order_detailcontainer.visibility = View.VISIBLE//浮窗显示
        // The retry button runs initView again, and this check keeps that from making a second
        // floating view.
        if (resultFloatingView == null) {
            resultFloatingView =
                OcrTeachResultFloatingView(this, order_detailcontainer)
        }
        //标题布局
        tv_title.post {
            // Posted so container.width is already measured; with a width of 1080 px and
            // dp2px(100) giving 300 px, the title is capped at 780 px.
            tv_title.maxWidth = container.width - dp2px(100)
        }

    }

    private fun initEmptyView() {
        emptyLayout.tv2.setSingleLine(false)
        emptyLayout.tv1.text = "没有魔拍记录"
        emptyLayout.tv2.text = "使用魔拍诊断薄弱知识点！"
        emptyLayout.iv.setImageResource(R.drawable.ocr_anyrecord_empty)
    }

    private fun initListRv() {
        myViewPagerAdapter = OcrTeachDetailViewPagerAdapter(this@OcrTeachDetailActivity)
        teach_anyviewpager.adapter = myViewPagerAdapter
    }

    private fun initListener() {
        backIcon.setOnClickListener2 {
            finish()
        }
        // loadData shows the loading layout and then initView runs again, which reuses the
        // existing floating view.
        errorLayout.components.retryButton.setOnClickListener2 {
            if (isNetworkAvailable()) {
                loadData()
                initView()
            } else {
                toastNetworkError()
            }
        }
        teach_anyviewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Only the idle state is handled, so the refresh happens once per settled swipe
                // and not on every scroll frame.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //滚动完毕更新滚动的view
                    myViewPagerAdapter.notifyDataSetChanged()

                    // currentItem is used directly as an index into mData, which relies on the
                    // adapter showing that same list.
                    if (teach_anyviewpager != null) {
                        //获取当前页的下标
                        val currentIndex = teach_anyviewpager.currentItem

                        //切换页面的时候更新AnalyseView
                        val item = mData[currentIndex]

                        Log.d(TAG, "切换页面的时候更新AnalyseView。。。photoId=${item.photoId}")
                        //获取对应的photoId
                        val photoId = mPhotoId
                        // showResultView updates mPhotoId, so this skips the refresh when the
                        // settled page is the one already shown, as when a swipe snaps back; the
                        // panel is not expanded here because expand keeps its false default.
                        if (photoId != item.photoId) {
                            //切换完毕，更新布局
                            updateTiltleLayout(currentIndex)
                            showResultView(item.status, item.failReason, mInstructId, item.photoId)
                        }
                    }
                }
            }
        })
    }

    private fun updateTiltleLayout(currentIndex: Int) {
        //更新布局
        if (mTotalPhotoCount > 1) {
            // A one-based display, so index 0 out of 3 photos shows "1/3".
            tv_index.text = "${currentIndex+1}/$mTotalPhotoCount"
        }
    }

    private fun setTitle(title: String?) {
        tv_title.text = title
    }

    private fun loadData() {
        // Cleared so a retry does not add the fetched items a second time.
        mData.clear()
        container.setBackgroundColor(Color.BLACK)//设置根布局黑色
        container.showLoadingLayout()

        OcrTeachHttp.fetchDetail(mInstructId, anyDetailCancelHandler, {
            it?.let {
                if (!it.title.isNullOrEmpty()) {
                    mTitle = it.title
                    setTitle(mTitle)
                }

                // A null or empty list shows the empty layout on a white background, and the pager
                // is left unfilled.
                if (it.list.isNullOrEmpty()) {
                    container.setBackgroundColor(Color.WHITE)//设置根布局白色
                    container.showEmptyLayout()
                } else {
                    container.setBackgroundColor(Color.BLACK)//设置根布局黑色
                    container.showDataLayout()
                    mTotalPhotoCount = it.list.size
                    mData.addAll(it.list)
                    // The adapter is filled before viewPagerScorll, so setCurrentItem has pages to
                    // move to; this branch also ensures mData is not empty for mData[targetIndex].
                    OcrTeachDetaiHelper.getFirstPage(myViewPagerAdapter, mData)
                    viewPagerScorll()
                }
            }
        }, { msg, _ ->
            if (dataLayout.visibility == View.VISIBLE) toastOnFailed(msg)
            else {
                // Reached when the data layout is hidden, for example on the first load or after a
                // retry switched back to loading; if data is already on screen, a toast is shown
                // instead.
                container.setBackgroundColor(Color.WHITE)//设置根布局白色
                container.showErrorLayout()
            }
        })
    }

    private fun viewPagerScorll() {
        // 找不到对应的photoId时停留在第一页
        var targetIndex = 0
        // If several items share the photo id, the loop keeps the last match; if none match, the
        // pager stays on page 0.
        if (mPhotoId != -1L) {
            mData.forEachIndexed { index, item ->
                if (item.photoId != null && mPhotoId == item.photoId) {
                    //photoId相同
                    targetIndex = index
                }
            }
        }

        // The pager starts on page 0, so it moves only for another index; for example, a match on
        // the third item gives targetIndex 2 and the counter "3/N".
        if (targetIndex != 0) {
            Log.d(TAG, "跳转到对应的页面中。。。。。。")
            teach_anyviewpager.setCurrentItem(targetIndex)
        }
        val item = mData[targetIndex]

        //切换完毕，更新布局
        updateTiltleLayout(targetIndex)
        // This is the only call that passes expand, so coming from source 2 expands the panel only
        // for the first page shown.
        showResultView(
            item.status,
            item.failReason,
            mInstructId,
            item.photoId,
            expand = expandResultFloatingView
        )
    }

    //展示UI
    private fun showResultView(
        status: Int,
        failReason: String,
        instructId: Long,
        photoId: Long,
        expand: Boolean = false
    ) {
        // Records the photo now shown, which the page-change listener compares against to skip
        // redundant updates.
        mPhotoId = photoId  //photoId更新
        resultFloatingView?.updateUI(status, failReason, instructId, photoId, expand)
    }


}
