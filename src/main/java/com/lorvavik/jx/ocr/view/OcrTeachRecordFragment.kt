/*
 * Shows a paged list of records, switching one container between loading, error, empty and data
 * layouts. Setup wires the layouts and list, attaches observers to the ViewModel's LiveData, and
 * then requests page 1. Later pages come from the load-more gesture and are appended through
 * OcrTeachRecordHelper. mPageNo links requests to results and rises only when a later page arrives
 * with items.
 */
package com.lorvavik.jx.ocr.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrTeachRecordAdapter
import com.lorvavik.jx.ocr.model.OcrTeachRecordHelper
import com.lorvavik.jx.ocr.model.OcrTeachRecordModel
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.showDataLayout
import com.lorvavik.phone.bridge.internal.showEmptyLayout
import com.lorvavik.phone.bridge.internal.showErrorLayout
import com.lorvavik.phone.bridge.internal.showLoadingLayout
import com.lorvavik.phone.bridge.internal.toast
import com.lorvavik.phone.bridge.internal.toastNetworkError
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.ui.base.OkayBaseFragment
import com.lorvavik.phone.bridge.ui.pullRefresh.finishLoadMoreCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.setEnableLoadMoreCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.setOnLoadMoreListenerCompat
import kotlinx.android.synthetic.main.ocr_fragment_teach_record.*

/**
 * 批阅记录
 */
class OcrTeachRecordFragment : OkayBaseFragment() {
    var TAG: String = OcrTeachRecordFragment::class.java.simpleName

    // Scoped to this fragment and created on first access; its loading is cancelled in onDestroy.
    private val vm: OcrTeachRecordModel by lazy {
        ViewModelProviders.of(this).get(OcrTeachRecordModel::class.java)
    }
    // 0 until initData sets it to 1, then incremented once per non-empty later page.
    var mPageNo: Int = 0
    var mTotalPage: Int = 0

    lateinit var ocrTeachRecordAdapter: OcrTeachRecordAdapter
    lateinit var linearLayoutManager: LinearLayoutManager


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ocr_fragment_teach_record, container, false)
    }

    // Order matters: the container must know its layouts before showing one, the adapter must
    // exist before observers hand it to the helper, and the request is sent last.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initEmptyView()
        initListRv()
        initListener()
        initViewModel()
        initData()

    }

    private fun initView() {
        container.initLayoutChangeAble(
            loading,
            errorLayout,
            emptyLayout,
            dataLayout
        )
        container.showLoadingLayout()

        // Pull-down refresh stays off, so a full reload only happens through the retry button.
        rfMagic.setEnableLoadMoreCompat(true)
        rfMagic.setEnableRefresh(false)
    }


    private fun initEmptyView() {
        emptyLayout.tv2.isSingleLine = false
        emptyLayout.tv1.text = "没有魔拍记录"
        emptyLayout.tv2.text = "使用魔拍诊断薄弱知识点！"
        emptyLayout.iv.setImageResource(R.drawable.ocr_anyrecord_empty)
    }

    private fun initData() {
        mPageNo = 1
        vm.loadFirstPage(mPageNo)
    }


    private fun initListRv() {
        ocrTeachRecordAdapter = OcrTeachRecordAdapter(activity)
        rvMagicRecord.adapter = ocrTeachRecordAdapter
        linearLayoutManager = LinearLayoutManager(activity)
        rvMagicRecord.layoutManager = linearLayoutManager
    }

    private fun initListener() {
        rfMagic.setOnLoadMoreListenerCompat {
            // Sends the current number unchanged; only the nextPageData observer advances mPageNo.
            vm.loadNextPage(mPageNo)
        }

        // Without network the tap only shows a toast and the error layout stays.
        errorLayout.components.retryButton.setOnClickListener2 {
            if (!isNetworkAvailable()) {
                toastNetworkError()
                return@setOnClickListener2
            }
            // Restarts from page 1, shows loading again and re-enables load-more, which an empty
            // later page may have turned off.
            initData()
            initView()

        }
    }

    /**
     *     监听分页数据与加载错误
     */
    private fun initViewModel() {

        // A null result and an empty list both end on the empty layout; mPageNo is not changed
        // here.
        vm.firstPageData.observe(viewLifecycleOwner, Observer {
            finishLoad()
            if (it != null) {
                mTotalPage = it.totalPage
                if (it.list.isNullOrEmpty()) {
                    container.showEmptyLayout()
                } else {
                    container.showDataLayout()
                    OcrTeachRecordHelper.getFirstPage(ocrTeachRecordAdapter, it.list)

                }

            } else {
                container.showEmptyLayout()
            }
        })

        vm.firstPageError.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************firstPageDataError, ${it.emsg}")
            finishLoad()
            container.showErrorLayout()
        })


        // The load-more footer is stopped in every case; a null result changes nothing else.
        vm.nextPageData.observe(viewLifecycleOwner, Observer {
            finishLoad()
            rfMagic.finishLoadMoreCompat()
            if (it != null) {
                mTotalPage = it.totalPage
                // An empty later page ends paging: load-more stays off until retry runs initView
                // again.
                if (it.list.isNullOrEmpty()) {
                    toast("没有更多内容了")
                    rfMagic.setEnableLoadMoreCompat(false)
                } else {
                    // Example: after page 1, the first non-empty load-more moves mPageNo from 1 to
                    // 2.
                    mPageNo++
                    rfMagic.setEnableLoadMoreCompat(true)
                    // 加载更多数据
                    OcrTeachRecordHelper.appendPage(ocrTeachRecordAdapter, it.list)
                }
            }


        })

        // mPageNo is kept, so the next pull asks for the same page again.
        vm.nextPageError.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, "*****************nextPageDataError, ${it.emsg}")
            rfMagic.finishLoadMoreCompat()
            finishLoad()
            toastOnFailed(it.emsg)
        })
    }

    private fun finishLoad() {
        if (activity!!.isFinishing) {
            return
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.cancelLoading()
    }

    // Uses the fragment's context, so nothing is shown once it is null after detaching.
    private fun toast(msg: String) = context?.let {
        toast(it, msg)
    }
}
