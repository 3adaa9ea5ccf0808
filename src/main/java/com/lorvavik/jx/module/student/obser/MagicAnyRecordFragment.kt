/*
 * Shows a paged list of records in a RecyclerView, fetching pages through
 * LearningAnalysisListViewModel and switching the container between loading, error, empty and data
 * layouts. onActivityCreated sets up the layouts, list, listeners and LiveData observers, then
 * requests the first page. Load-more gestures on rfMagic request further pages keyed by
 * MagicPhotoListHelper.lastTaskId. Results reach the adapter through MagicPhotoListHelper, and
 * failures show the error layout or a toast. onDestroy asks the view model to cancel loading.
 */
package com.lorvavik.jx.module.student.obser

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.ui.OkayBaseFragment
import com.lorvavik.jx.module.student.obser.adapter.AnalysisAdapter
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp
import com.lorvavik.jx.module.student.obser.helper.MagicPhotoListHelper
import com.lorvavik.jx.module.student.obser.vm.LearningAnalysisListViewModel
import kotlinx.android.synthetic.main.magic_any_record.*

class MagicAnyRecordFragment : OkayBaseFragment() {

    var TAG : String = MagicAnyRecordFragment::class.java.simpleName
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var analysisAdapter: AnalysisAdapter
    // Lazy, so the ViewModel is fetched on first use and scoped to this fragment.
    private val vm: LearningAnalysisListViewModel by lazy {
        ViewModelProviders.of(this).get(LearningAnalysisListViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.magic_any_record, container,false)
    }

    // Observers are registered in initViewModel before initData starts the first request.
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
        // Registers the five views so the show*Layout helpers can choose which one is visible
        // inside container. This must run before showLoadingLayout.
        initLayoutChangeAble(container, loading, errorLayout, emptyLayout, dataLayout)
        showLoadingLayout(container)
        // Only load-more paging is enabled. With refresh off, the first page reloads only through
        // the error layout's retry.
        rfMagic.setEnableLoadMore(true)
        rfMagic.setEnableRefresh(false)
    }

    private fun initEmptyView() {
        emptyLayout.tv2.setSingleLine(false)
        emptyLayout.tv1.setText("没有魔拍记录")
        emptyLayout.tv2.setText("使用魔拍诊断薄弱知识点！")
        emptyLayout.iv.setImageResource(R.drawable.obser_learning_analysis_empty)
    }



    private fun initData() {

        vm.loadFirstPage()
    }

    private fun initListRv() {
        analysisAdapter = AnalysisAdapter(activity)
        rvMagicRecord.setAdapter(analysisAdapter)
        linearLayoutManager =
            LinearLayoutManager(activity)
        rvMagicRecord.setLayoutManager(linearLayoutManager)
    }

    private fun initListener() {

        rfMagic.setOnLoadMoreListener {
            Log.d(TAG, "开始加载下一页了............")
            // The next page is keyed on lastTaskId, which is state held in MagicPhotoListHelper
            // rather than in this fragment.
            vm.loadNextPage(MagicPhotoListHelper.lastTaskId)
        }

        errorLayout.setRetryClickListener {
            // Retry reloads only when the network is up. It requests the first page again and
            // returns the container to the loading layout.
            if (U.isNetworkAvailable()) {
                initData()
                initView()
            } else {
                toastNetworkError()
            }
        }
    }

    private fun initViewModel() {
        // Observers are tied to viewLifecycleOwner, so they stop receiving updates when the view
        // is destroyed.
        vm.firstPageData.observe(viewLifecycleOwner, Observer<List<LearningAnalysisListResp.Item>> { list ->
            Log.d(TAG, "*****************firstPageData, list.size: ${list?.size} ")
            finishLoad()
            showEmptyLayout(container)
            // A null or empty first page leaves the empty layout showing. Any other list goes to
            // the helper along with the adapter.
            if (list == null || list.isEmpty()) {
                showEmptyLayout(container)
            } else {
                showDataLayout(container)
                MagicPhotoListHelper.getFirstPage(analysisAdapter, list)
            }
        })

        vm.firstPageError.observe(viewLifecycleOwner, Observer<OkayHttpMeta> {
            Log.d(TAG, "*****************firstPageDataError, ${it.emsg}")

            finishLoad()
            showErrorLayout(container)
        })


        vm.nextPageData.observe(viewLifecycleOwner, Observer<List<LearningAnalysisListResp.Item>> { list ->
            Log.d(TAG, "*****************nextPageData, list.size: ${list?.size} ")
            finishLoad()
            // The load-more state is ended on both the next-page success path and the error path
            // below.
            rfMagic.finishLoadMore()
            // An empty or null next page only shows a toast and leaves the adapter unchanged.
            if (list == null || list.isEmpty()) {
                toast("没有更多内容了")
            } else {
                MagicPhotoListHelper.appendPage(analysisAdapter, list)
            }
        })

        vm.nextPageError.observe(viewLifecycleOwner, Observer<OkayHttpMeta> {
            Log.d(TAG, "*****************nextPageDataError, ${it.emsg}")
            rfMagic.finishLoadMore()
            finishLoad()
            toastOnFailed(it.emsg)
        })

    }

    private fun finishLoad() {
        if (activity!!.isFinishing()) {

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Loading is cancelled when the fragment itself is destroyed, not just its view.
        vm.cancelLoading()
    }

}
