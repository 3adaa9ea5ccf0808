/*
 * Shows one record's photos in a swipeable pager, with a hidden-by-default overlay that holds the
 * analysis result for the photo on screen. onCreate reads the launch extras, wires the views and
 * the pager adapter, then calls loadData, which fetches the record's photo list and swaps the
 * container between loading, data, empty and error layouts. After the list arrives,
 * viewPagerScorll moves to the requested photo and loads its analysis. After each swipe settles,
 * the analysis is fetched again if the photo changed. mData and mAnalyId are shared between the
 * fetch callbacks and the page listener.
 */
package com.lorvavik.jx.ocr.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrOrderAnalyseViewPagerAdapter
import com.lorvavik.jx.ocr.model.OcrAnyDetaiHelper
import com.lorvavik.jx.ocr.model.OcrOtherHttp
import com.lorvavik.jx.ocr.model.bean.OcrAnyDetailPictureResp
import com.lorvavik.jx.ocr.widget.OcrAnyAnalyseResultView
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.internal.toastNetworkError
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.MagicCommonAbnormalLayout
import com.lorvavik.phone.bridge.ui.base.OkayBaseActivity

class OcrOrderDetailActivity : OkayBaseActivity() {
    var TAG: String = OcrOrderDetailActivity::class.java.simpleName
    /**
     * Both ids start at -1, which the code treats as not given; initIntent leaves them there when
     * the extra is absent.
     */
    var mInstructId: Long = -1
    var mPhotoId: Long = -1
    /**
     * A value of 0 keeps the analysis overlay hidden on open; any other value shows it at once.
     */
    var from: Int = -1
    /**
     * Each request kind gets its own HttpCancel, passed to its fetch call.
     */
    private val anyDetailCancelHandler = HttpCancel()
    private val orderAnalyseCancelHandler = HttpCancel()

    var anyAnalyseResultView: OcrAnyAnalyseResultView? = null
    /**
     * Photo items of the loaded record, indexed the same as the pager pages; it is cleared and
     * refilled on each loadData.
     */
    var mData = ArrayList<OcrAnyDetailPictureResp.Item>()
    /**
     * photoId of the analysis last shown in the overlay; it is set only in the success callback,
     * so a failed fetch leaves it unchanged and a later swipe back can retry.
     */
    var mAnalyId:Long = -1;
    companion object{
        /**
         * The extra keys written here must match those read in initIntent; a non-Activity context
         * needs FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun launcherActivity(context: Context,form:Int,instructId:Long,photoId:Long){

            val intent = Intent(context,OcrOrderDetailActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("from",form)
            intent.putExtra("instructId",instructId)
            intent.putExtra("photoId",photoId)
            context.startActivity( intent)
        }
    }

    lateinit var myViewPagerAdapter: OcrOrderAnalyseViewPagerAdapter

    /**
     * Order matters: initIntent must run before initView, which reads from, and the adapter must
     * exist before loadData hands it data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_activity_order_analyse)
        initIntent()
        initTitleLayout()
        initView()
        initEmptyView()
        initListRv()
        initListener()
        loadData()
    }

    private fun initIntent() {
        mInstructId = intent.getLongExtra("instructId", -1)
        mPhotoId = intent.getLongExtra("photoId", -1)
        from = intent.getIntExtra("from", -1)
    }

    private fun initTitleLayout() {
        findViewById<TextView>(R.id.tv_title).text = "记录详情"
        findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            // The overlay is hidden before finish whenever it is showing.
            if(findViewById<FrameLayout>(R.id.order_detailcontainer).visibility==View.VISIBLE){
                findViewById<FrameLayout>(R.id.order_detailcontainer).visibility=View.GONE
            }
            finish()
        }
    }

    /**
     * It also runs again on retry; the null check keeps the analysis view from being built a
     * second time.
     */
    private fun initView() {
        initLayoutChangeAble(
            container = findViewById(R.id.container),
            loading = findViewById(R.id.loading),
            error = findViewById(R.id.errorLayout),
            empty = findViewById(R.id.emptyLayout),
            dta = findViewById(R.id.dataLayout)
        )
        showLoadingLayout(findViewById(R.id.container))
        findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.BLACK)
        showLoadingLayout()
        Log.d(TAG, "from=$from")
        if (from == 0) {
            findViewById<FrameLayout>(R.id.order_detailcontainer).visibility=View.GONE
        } else {
            findViewById<FrameLayout>(R.id.order_detailcontainer).visibility=View.VISIBLE
        }
        if (anyAnalyseResultView==null){
            // The analysis view is built inside order_detailcontainer, the overlay that
            // illustrationIcon opens and a tap on the overlay closes.
            anyAnalyseResultView =  OcrAnyAnalyseResultView(this, findViewById<FrameLayout>(R.id.order_detailcontainer))
        }

    }

    private fun initEmptyView() {
        findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).tv2.setSingleLine(false)
        findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).tv1.text = "没有魔拍记录"
        findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).tv2.text = "使用魔拍诊断薄弱知识点！"
        findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).iv.setImageResource(R.drawable.ocr_anyrecord_empty)
    }

    private fun initListRv() {
        myViewPagerAdapter = OcrOrderAnalyseViewPagerAdapter(this)
        findViewById<ViewPager>(R.id.ocr_anyviewpager).adapter = myViewPagerAdapter
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.illustrationIcon).setOnClickListener {
            findViewById<FrameLayout>(R.id.order_detailcontainer).visibility=View.VISIBLE
        }
        findViewById<FrameLayout>(R.id.order_detailcontainer).setOnClickListener {
            findViewById<FrameLayout>(R.id.order_detailcontainer).visibility=View.GONE
        }
        // Retry reloads only when the network is up; otherwise it just shows a toast and keeps the
        // error layout.
        findViewById<ErrorLayout>(R.id.errorLayout).components.retryButton.setOnClickListener2 {
            if (isNetworkAvailable()) {
                loadData()
                initView()
            } else {
                toastNetworkError()
            }
        }
        val viewPager = findViewById<ViewPager>(R.id.ocr_anyviewpager)
        viewPager?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE, so the work runs once per settled swipe,
                // not on every scroll frame. E.g. swiping to page 2 reads mData[2]; if its photoId
                // is 90 and mAnalyId is 57, the analysis for 90 is fetched.
                if(state==0){
                    myViewPagerAdapter.notifyDataSetChanged()
                    if (findViewById<ViewPager>(R.id.ocr_anyviewpager)!=null){
                        var item = findViewById<ViewPager>(R.id.ocr_anyviewpager).currentItem
                        var currentItemData = mData[item]
                        Log.d(TAG, "切换页面的时候更新AnalyseView。。。photoId="+currentItemData.photoId)
                        // only reload when the analysis shown belongs to another photo
                        if (mAnalyId != currentItemData.photoId) {
                            updateAnalyseView(currentItemData.photoId);
                        }
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
            }

        })

    }

    private fun loadData() {
        // Clearing first stops a retry from appending the same items twice.
        mData.clear()
        findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.BLACK)
        showLoadingLayout()
        // A null response leaves the loading layout showing. An empty list gets the white empty
        // layout; a non-empty list fills mData, hands it to the adapter and positions the pager.
        OcrOtherHttp.fetchDetail(mInstructId,anyDetailCancelHandler, { data ->
            if (data != null) {
                if (!data.list.isNullOrEmpty()) {
                    findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.BLACK)

                    showDataLayout()
                    mData.addAll(data.list)
                    OcrAnyDetaiHelper.getFirstPage(myViewPagerAdapter, mData)
                    viewPagerScorll()
                } else {
                    findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.WHITE)

                    showEmptyLayout()
                }
            }
        }, { msg, code ->
            if (findViewById<FrameLayout>(R.id.dataLayout).visibility == View.VISIBLE) {
                // On failure, if data is already on screen only a toast is shown; otherwise the
                // white error layout replaces it.
                toastOnFailed(msg)
            } else {
                findViewById<FrameLayout>(R.id.container).setBackgroundColor(Color.WHITE)
                showErrorLayout()
            }

        })
    }


    /**
     * These private overloads wrap the container-state helpers and also set illustrationIcon,
     * which is visible only in the data state.
     */
    private fun showLoadingLayout() {
        showLoadingLayout(findViewById(R.id.container))
        findViewById<ImageView>(R.id.illustrationIcon).visibility = View.GONE
    }

    private fun showEmptyLayout() {
        findViewById<ImageView>(R.id.illustrationIcon).visibility = View.GONE
        showEmptyLayout(findViewById(R.id.container))
    }

    private fun showDataLayout() {
        showDataLayout(findViewById(R.id.container))
        findViewById<ImageView>(R.id.illustrationIcon).visibility = View.VISIBLE
    }

    private fun showErrorLayout() {
        showErrorLayout(findViewById(R.id.container))
        findViewById<ImageView>(R.id.illustrationIcon).visibility = View.GONE
    }

    /**
     * Finds the page for mPhotoId by scanning mData; if several items match, the last index wins.
     * E.g. photoIds [12, 57, 90] with mPhotoId 57 gives pos 1, so the pager jumps to page 1.
     */
    private fun viewPagerScorll() {
        //getpostion
        var pos = -1
        if (mPhotoId != -1L) {
            mData.forEachIndexed { index: Int, item: OcrAnyDetailPictureResp.Item ->
                if (item.photoId != null && mPhotoId.equals(item.photoId)) {
                    pos =
                        index
                }
            }


        }
        // Index 0 needs no jump because a ViewPager starts on page 0.
        if (pos != -1 && pos != 0) {
            Log.d(TAG, "跳转到对应的页面中。。。。。")
            findViewById<ViewPager>(R.id.ocr_anyviewpager).setCurrentItem(pos)
        }
        // This runs even when no page matched, so the overlay asks for mPhotoId's analysis
        // regardless of the page shown.
        updateAnalyseView(mPhotoId);


    }

    private fun updateAnalyseView(photoId:Long) {
        Log.d(TAG, "photoId=$photoId")
        // The error callback is empty, so a failed fetch leaves the previous result and mAnalyId
        // as they were.
        OcrOtherHttp.fetchAnalyseResult(photoId, orderAnalyseCancelHandler,{ data->
            mAnalyId = photoId;
            anyAnalyseResultView?.updateUI(data)
        }, { _, _ ->
        })
    }

    /**
     * Back first closes an open overlay and consumes the press; only a second press leaves the
     * screen.
     */
    override fun onBackPressed() {
        if(findViewById<FrameLayout>(R.id.order_detailcontainer).visibility==View.VISIBLE){
            findViewById<FrameLayout>(R.id.order_detailcontainer).visibility=View.GONE
            return
        }
        super.onBackPressed()
    }
}
