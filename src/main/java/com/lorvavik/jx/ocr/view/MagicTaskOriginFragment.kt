/*
 * Shows a paged list of tasks loaded through MagicTaskOriginModel and switches the container
 * between its loading, error, empty and data layouts. onActivityCreated runs the setup in a fixed
 * order: layouts, adapter, listeners, LiveData observers, then the first load. mPointTime is
 * shared by every request: each page's startTime becomes the cursor for the next load. When the
 * adapter reports a valid selection, the enter button is enabled, and a click hands the adapter's
 * taskName and taskId to onEnterClick.
 */
package com.lorvavik.jx.ocr.view

import android.content.Context
import android.graphics.Color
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
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.MagicTaskOiriginListResp
import com.lorvavik.jx.ocr.model.MagicTaskOriginAdapter
import com.lorvavik.jx.ocr.model.MagicTaskOriginListHelper
import com.lorvavik.jx.ocr.model.MagicTaskOriginModel
import kotlinx.android.synthetic.main.magic_task_origin.*

class MagicTaskOriginFragment :OkayBaseFragment(){

  lateinit var magicTaskOriginAdapter: MagicTaskOriginAdapter
  lateinit var linearLayoutManager: LinearLayoutManager
    // Starts at 0 and is overwritten with startTime by every successful page, so each load
    // continues from the last response.
    var mPointTime: Long = 0

  private val vm: MagicTaskOriginModel by lazy {
    ViewModelProviders.of(this).get(MagicTaskOriginModel::class.java)
  }
  var TAG: String = MagicTaskOriginFragment::class.java.simpleName
     // Set by the host; if it is null, enter clicks do nothing.
     var onEnterClick :((taskName: String,taskId:Long) -> Unit)? = null
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.magic_task_origin, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // initListRv must run before initListener, because initListener touches the lateinit adapter;
    // observers are attached before initData so that the first response is caught.
    initView()
    initEmptyView()
    initListRv()
    initListener()
    initViewModel()
    initData()
  }
   private fun initView() {
     // Registers the five views so that each show...Layout call displays one of them.
     initLayoutChangeAble(container, loading, errorLayout, emptyLayout, dataLayout)
     showLoadingLayout(container)
     // Only pull-up paging is used; pull-down refresh stays off.
     rfMagic.setEnableLoadMore(true)
     rfMagic.setEnableRefresh(false)
   }

  private fun initEmptyView() {
         // Reloads with the current mPointTime rather than 0, then shows the loading layout again;
         // when offline it only toasts.
         emptyLayout.setButton1(true,"更多任务"){
           if(U.isNetworkAvailable()){
             initData()
             initView()
           }else{
             toastNetworkError()
           }
         }
         emptyLayout.tv2.isSingleLine = false
         emptyLayout.tv2.text = "近期无分析任务，可以点击查看更多任务哦"
         emptyLayout.iv.setImageResource(R.drawable.magic_task_origin_empty)

  }

  private fun initData(){
    vm.loadFirstPage(mPointTime)
  }
  private fun initListRv() {
    magicTaskOriginAdapter = MagicTaskOriginAdapter(activity as Context)
    rvMagicRecord.adapter = magicTaskOriginAdapter
    linearLayoutManager = LinearLayoutManager(activity)
    rvMagicRecord.layoutManager = linearLayoutManager


  }

  private fun initListener(){
    rfMagic.setOnLoadMoreListener {
      // The next page is requested with the startTime of the last response received.
      vm.loadNextPage(mPointTime)
    }
    magicTaskOriginAdapter.setOnItemOnSelectedEffectivenListener(object : MagicTaskOriginAdapter.OnItemOnSelectedEffectiven{
      override fun taskEffectiven(isEnable: Boolean) {
        // The adapter reports whether the current selection is usable; the enter button is enabled
        // and blue, or disabled and grey.
        if(isEnable){
          tv_enter.isEnabled = true
          tv_enter.setTextColor(Color.parseColor("#0088FF"))
            }else{
          tv_enter.isEnabled = false
          tv_enter.setTextColor(Color.parseColor("#666666"))
            }
      }
    })
    tv_enter.setOnClickListener(object:View.OnClickListener{
      override fun onClick(v: View?) {
               // An empty name or an id of 0 only logs, and the callback is not invoked.
               if("".equals(magicTaskOriginAdapter.taskName)||magicTaskOriginAdapter.taskId==0L){
                 Log.e(TAG,"传过来的taskName出错了！！！！！！！")
               }else{
                 onEnterClick?.invoke(magicTaskOriginAdapter.taskName,magicTaskOriginAdapter.taskId)
               }

      }

    })
    // Same retry path as the empty layout's button.
    errorLayout.setRetryClickListener {
      if(U.isNetworkAvailable()){
        initData()
        initView()
      }else{
        toastNetworkError()
      }
    }
  }
  private fun initViewModel() {
    vm.firstPageData.observe(viewLifecycleOwner, object : Observer<MagicTaskOiriginListResp.Data> {
      override fun onChanged(it: MagicTaskOiriginListResp.Data?) {
        finishLoad()
        mPointTime = it?.startTime!!.toLong()
        // Data is shown if either list or prevList has entries, e.g. an empty list with two
        // prevList items still shows the data layout.
        if (it?.list?.info!!.size > 0 ||  it?.prevList?.info!!.size > 0) {
          showDataLayout(container)
          // The first page goes through getFirstPage, while later pages go through appendPage.
          MagicTaskOriginListHelper.getFirstPage(magicTaskOriginAdapter, it!!)
        } else {
          showEmptyLayout(container)
        }
      }
    })

    vm.firstPageError.observe(viewLifecycleOwner, object : Observer<OkayHttpMeta> {
      override fun onChanged(it: OkayHttpMeta) {
          finishLoad()
            // Only this error code is treated as "no tasks": the empty layout is shown and the
            // server message is toasted; any other code shows the error layout.
            if(it.ecode != null && it.ecode == 9040001){
               showEmptyLayout(container)
              toast(it.emsg!!)
            }else{
          showErrorLayout(container)
         }
      }
    })

      vm.nextPageData.observe(viewLifecycleOwner, object : Observer<MagicTaskOiriginListResp.Data> {
      override fun onChanged(it: MagicTaskOiriginListResp.Data?) {
        finishLoad()
        // The cursor advances even when the page is empty, so the next pull continues from the new
        // startTime while the list stays as it is.
        rfMagic.finishLoadMore()
        mPointTime = it?.startTime!!.toLong()
        if (it?.list?.info!!.size > 0 || it?.prevList?.info!!.size > 0) {
          showDataLayout(container)
          MagicTaskOriginListHelper.appendPage(magicTaskOriginAdapter, it!!)
        } else {
           toast("未找到任务，继续上拉加载更早任务")
        }
      }

    })
    vm.nextPageError.observe(viewLifecycleOwner, object : Observer<OkayHttpMeta> {
      override fun onChanged(it: OkayHttpMeta){
        // The cursor is left unchanged on a paging error, so the next pull retries from the same
        // point.
        Log.d(TAG, "*****************nextPageDataError, ${it.ecode}")
        rfMagic.finishLoadMore()
              finishLoad()
              toastOnFailed(it.emsg)
      }
    })

  }


  private fun finishLoad() {
    if (requireActivity().isFinishing) return
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops pending model loads once the fragment is destroyed.
    vm.cancelLoading()
  }

}
