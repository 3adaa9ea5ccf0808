/*
 * Shows a paged list of analysis results for one instructId/photoId pair, with loading, empty and
 * error states. expand records the pair and calls loadFirstPage, which shows the loading layout
 * and calls getDataFromHttp. The request callbacks choose which layout is visible and pass
 * non-empty pages to updateUI, which merges them into mDatas and the adapter. The refresh layout's
 * load-more listener requests mPageNo, which each non-empty page advances. Each callback checks
 * its pair against mInstructId and mPhotoId, so replies for a pair that is no longer current
 * change nothing on screen.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrTeachRecordDetailAdapter
import com.lorvavik.jx.ocr.model.OcrTeachHttp
import com.lorvavik.jx.ocr.model.bean.OcrTeachAnalyseResultResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.toast
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.LoadingLayout
import com.lorvavik.phone.bridge.ui.pullRefresh.finishLoadMoreCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.setEnableLoadMoreCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.setOnLoadMoreListenerCompat

class OcrExpandView :FrameLayout{
    private val TAG = "OcrExpandView"

    private var mInstructId : Long = 0
    private var mPhotoId : Long = 0
    /**
     * True while a first-page request is pending. loadFirstPage and the retry button check it to
     * avoid sending a duplicate request, and both callbacks reset it.
     */
    private var mFirstPagerLoading = false
    /**
     * Next page to request. loadFirstPage sets it to 1, and each non-empty response raises it by
     * one.
     */
    private var mPageNo = 1
    /**
     * Only expand, collapse and isExpand touch this flag. No view visibility here depends on it.
     */
    private var mIsExpand = false

    private var contentView:LinearLayout?=null
    private var emptyView: RelativeLayout?=null
    private var errorLayout: ErrorLayout?=null
    private var loadingLayout: LoadingLayout?=null
    private var refresh: OKRefreshLayout?=null
    private var recyclerView: RecyclerView?=null
    private var hincontent: TextView?=null

    /**
     * Holds the rows of every page loaded so far. Page 1 replaces the contents and later pages
     * append to them.
     */
    private var mDatas:ArrayList<Any> = ArrayList()

    private var teachAnalyseCancelHandler = HttpCancel()

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initContentView()
    }

    fun expand(instructId: Long, photoId: Long) {
        if (!mIsExpand) {
            mIsExpand = true
            // Expanding the same pair again keeps the shown data and sends no request. mIsExpand
            // has already been set by this point.
            if (instructId == mInstructId && mPhotoId == photoId) {
                return
            }
            mInstructId = instructId
            mPhotoId = photoId
            // Reset so the guard in loadFirstPage cannot skip the new pair's request while a reply
            // for the old pair is still outstanding.
            mFirstPagerLoading = false
            loadFirstPage()
        }
    }

    fun collapse() {
        if (mIsExpand) {
            mIsExpand = false
        }
    }

    fun clear(){
        contentView?.let {
            it.visibility = View.GONE
        }
        errorLayout?.let {
            it.visibility = View.GONE
        }
        emptyView?.let {
            it.visibility = View.GONE
        }
        loadingLayout?.let {
            it.visibility = View.GONE
        }

        // Zeroed so a later expand of the same nonzero pair is not caught by the same-pair early
        // return. Pending replies for the old pair will then fail the pair check.
        mInstructId = 0
        mPhotoId = 0
        mFirstPagerLoading = false
        mDatas.clear()
        recyclerView?.adapter = null
        hincontent?.text = null
    }

    fun isExpand(): Boolean {
        return mIsExpand
    }

    fun initContentView(){
        removeAllViews()
        val view = LayoutInflater.from(context).inflate(R.layout.ocr_layout_expand, null)
        contentView = view.findViewById(R.id.rl_content)
        emptyView = view.findViewById(R.id.rl_empty)
        errorLayout = view.findViewById(R.id.errorLayout)
        loadingLayout = view.findViewById(R.id.loadingLayout)

        refresh = view.findViewById(R.id.ok_refresh)
        // Only load-more is used here, so pull-to-refresh is turned off.
        refresh?.setEnableRefresh(false)
        refresh?.setOnLoadMoreListenerCompat{
            // Requests mPageNo, which the last non-empty reply has already advanced. For example,
            // after page 1 succeeds, this asks for page 2.
            getDataFromHttp(mInstructId, mPhotoId, mPageNo)
        }

        recyclerView = view.findViewById(R.id.recyclerview)
        hincontent = view.findViewById(R.id.tv_hincontent)
        addView(view)
    }

    internal fun loadFirstPage() {
        if (mFirstPagerLoading) {
            return
        }
        mFirstPagerLoading = true
        mPageNo = 1
        // Load-more stays off until a non-empty first page arrives.
        refresh?.setEnableLoadMoreCompat(false)
        contentView?.visibility = View.GONE
        errorLayout?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        loadingLayout?.visibility = View.VISIBLE

        getDataFromHttp(mInstructId, mPhotoId, mPageNo)
    }

    fun updateUI(data: OcrTeachAnalyseResultResp.Data, pageNo: Int){
        // The existing adapter is reused and handed the whole mDatas list on every page; a new one
        // is built only when none is attached.
        val adapter = recyclerView?.adapter as? OcrTeachRecordDetailAdapter ?: OcrTeachRecordDetailAdapter(context).also {
            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = it
        }

        // Builds a summary line from data.questionNum and data.keyNum. It is rewritten on every
        // page.
        val tips = "本次拍照题目中${data.questionNum}个不会的题，诊断出${data.keyNum}个薄弱的知识点"
        hincontent?.text = tips

        if (pageNo == 1) {
            mDatas.clear()
            mDatas.addAll(data.knowLedgeDegree)
        } else {
            mDatas.addAll(data.knowLedgeDegree)
        }

        // The adapter receives the same mDatas instance each time, not a copy.
        adapter.setDatas(mDatas)
    }

    fun getDataFromHttp(instructId: Long, photoId: Long, pageNo: Int){
        OcrTeachHttp.fetchAnalyseResult(instructId, photoId, pageNo, teachAnalyseCancelHandler, {
            // Cleared before the pair check, so even a reply for a pair that is no longer current
            // releases the first-page guard.
            mFirstPagerLoading = false
            refresh?.finishLoadMoreCompat()
            // ignore responses for an item that is no longer the current one
            if (instructId != mInstructId || mPhotoId != photoId) {
               return@fetchAnalyseResult
            }
            // A null or empty list ends paging. On page 1 it shows the empty view; on later pages
            // it only shows a toast.
            if (it.knowLedgeDegree.isNullOrEmpty()) {
                if (pageNo == 1) {
                    contentView?.visibility = View.GONE
                    errorLayout?.visibility = View.GONE
                    loadingLayout?.visibility = View.GONE
                    emptyView?.visibility = View.VISIBLE
                } else {
                    toast(context, "没有更多内容了")
                }
                refresh?.setEnableLoadMoreCompat(false)
            } else {
                contentView?.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
                errorLayout?.visibility = View.GONE
                loadingLayout?.visibility = View.GONE
                refresh?.setEnableLoadMoreCompat(true)
                // Raised before updateUI, so the next load-more asks for the following page. The
                // pageNo captured by this request is what selects replace or append.
                mPageNo++
                updateUI(it, pageNo)
            }
        },{msg,status->
            mFirstPagerLoading = false
            refresh?.finishLoadMoreCompat()
            if (instructId != mInstructId || mPhotoId != photoId) {
                return@fetchAnalyseResult
            }
            // Only a first-page failure replaces the content with the error layout. A failed later
            // page keeps the loaded rows and shows a toast instead.
            if (pageNo == 1) {
                contentView?.visibility = View.GONE
                errorLayout?.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
                loadingLayout?.visibility = View.GONE
               // The listener is installed on each first-page failure. It retries from page 1
               // unless a first-page request is already pending.
               errorLayout?.components?.retryButton?.setOnClickListener2 {
                   if (!mFirstPagerLoading) {
                       loadFirstPage()
                   }
               }
            } else {
                // Falls back to a fixed message when the callback's msg is null.
                toast(context, msg ?: "网络不给力，请重试")
            }
        })
    }
}
