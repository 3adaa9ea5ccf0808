/*
 * Shows a paged RecyclerView of OCR entries fed by OcrEntryViewModel and reports the user's choice
 * to its host through the public callback properties. onActivityCreated builds the views, adapter,
 * listeners and LiveData observers, then requests the first page. The rfMagic load-more gesture
 * requests each following page. Tapping an item shows loadingDialog and calls vm.queryValid, and
 * the queryValidSuccess observer then either fires a callback or shows a toast. The container
 * switches among the loading, empty, error and data layouts depending on which first-page or
 * next-page LiveData emits.
 */
package com.lorvavik.jx.ocr.view

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.ocr.R as OcrR
import com.lorvavik.jx.ocr.adapter.OcrEntryAdapter
import com.lorvavik.jx.ocr.model.OcrEntryViewModel
import com.lorvavik.jx.ocr.model.bean.OcrOmsInterventionInstructionListResp
import com.lorvavik.jx.ocr.model.bean.OcrTaskListResp
import com.lorvavik.phone.bridge.ILoading
import com.lorvavik.phone.bridge.internal.dp2px
import com.lorvavik.phone.bridge.internal.initLayoutChangeAble
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.newLoading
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
import com.lorvavik.phone.bridge.ui.pullRefresh.setNoMoreDataCompat
import com.lorvavik.phone.bridge.ui.pullRefresh.setOnLoadMoreListenerCompat
import kotlinx.android.synthetic.main.ocr_fragment_camera_entry.view.*

class OcrCameraEntryFragment : OkayBaseFragment() {
    var TAG: String = OcrCameraEntryFragment::class.java.simpleName
    // The property is read on each emission of hasOmsInterventionInstructionData, so the host may
    // set it any time before the view model posts a value.
    var onOmsInterventionInstructionCompleteFirstLoad: ((hasData: Boolean) -> Unit)? = null
    // Called with the item's title and instructId, and only when the checked instruction item
    // comes back selected.
    var onOmsInterventionInstructionOk: ((title: String, targetId: Long) -> Unit)? = null
    // Called with taskName and taskId, and only when the checked task item comes back selected.
    var onTaskOk: ((title: String, targetId: Long) -> Unit)? = null
    private lateinit var loadingDialog: ILoading
    // Created on first use and scoped to this fragment, so every observer and call below works on
    // the same view model.
    private val vm by lazy { ViewModelProviders.of(this)[OcrEntryViewModel::class.java] }
    lateinit var ocrEntryAdapter: OcrEntryAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    // Passed to loadFirstPage each time initData runs. A change therefore affects the next
    // first-page load, including loads started by the retry and empty-layout buttons.
    var mSupportTask = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(OcrR.layout.ocr_fragment_camera_entry, container, false)

    // The order matters. initView creates loadingDialog, which the click listener and observers
    // use. initListRv creates ocrEntryAdapter before initListener attaches its click listener. The
    // observers are registered before initData starts the first load.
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
        // Reassigned each time initView runs again from the retry and empty-layout buttons.
        loadingDialog = newLoading(requireActivity())
        requireView().apply {
            initLayoutChangeAble(
                container,
                loading,
                errorLayout,
                emptyLayout,
                dataLayout
            )
            // Starts in the loading layout. Pull-to-refresh is off and only load-more is on, so a
            // fresh first page comes only from the buttons.
            container.showLoadingLayout()
            rfMagic.setEnableLoadMoreCompat(true)
            rfMagic.setEnableRefresh(false)
        }
    }

    private fun initEmptyView() {
        requireView().apply {
            // Reloads the first page, then reruns initView to return the container to the loading
            // layout. Without a network connection it only shows a toast.
            emptyLayout.setButton1(true, "更多任务") {
                if (isNetworkAvailable()) {
                    initData()
                    initView()
                } else {
                    toastNetworkError()
                }
            }
            emptyLayout.tv2.isSingleLine = false
            emptyLayout.tv2.text = "近期无分析任务，可以点击查看更多任务哦"
            emptyLayout.iv.setImageResource(OcrR.drawable.ocr_magic_task_origin_empty)
        }
    }

    private fun initData() {
        vm.loadFirstPage(mSupportTask)
    }

    private fun initListRv() {
        ocrEntryAdapter = OcrEntryAdapter()
        requireView().rvMagicRecord.adapter = ocrEntryAdapter
        linearLayoutManager = LinearLayoutManager(activity)
        requireView().rvMagicRecord.layoutManager = linearLayoutManager
        requireView().rvMagicRecord.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                // The first item gets a 20dp top gap and every other item gets 10dp. For example,
                // position 0 gives 20dp and position 3 gives 10dp.
                val dpValue = if (childAdapterPosition == 0) {
                    20
                } else {
                    10
                }
                // If the fragment has no context, the offset falls back to 0.
                outRect.top = context?.dp2px(dpValue) ?: 0
            }
        })
    }

    private fun initListener() {
        requireView().apply {
            rfMagic.setOnLoadMoreListenerCompat {
                vm.loadNextPage()
            }
            ocrEntryAdapter.setOnItemClickListener(object : OcrEntryAdapter.OnItemClickListener {
                override fun onClick(data: OcrEntryAdapter.IData) {
                    // The dialog stays up until queryValidSuccess or queryValidError dismisses it.
                    loadingDialog.show()
                    if (data is OcrOmsInterventionInstructionListResp.Item) {
                        vm.queryValid(data)
                    }
                    if (data is OcrTaskListResp.InfoItem) {
                        vm.queryValid(data)
                    }
                }
            })
            errorLayout.components.retryButton.setOnClickListener2 {
                if (isNetworkAvailable()) {
                    initData()
                    initView()
                } else {
                    toastNetworkError()
                }
            }
        }
    }

    private fun initViewModel() {
        vm.hasOmsInterventionInstructionData.observe(viewLifecycleOwner) {
            onOmsInterventionInstructionCompleteFirstLoad?.invoke(it)
        }
        vm.queryValidSuccess.observe(viewLifecycleOwner) {
            loadingDialog.dismiss()
            // Each branch casts the item to the class that matches its type value, and an item
            // whose type disagrees with its class would throw ClassCastException. A selected item
            // triggers the host callback. An unselected one only gets a toast.
            when (it.type) {
                OcrEntryAdapter.ItemType.OmsInterventionInstruction -> {
                    val item = it as OcrOmsInterventionInstructionListResp.Item
                    if (it.selected) {
                        onOmsInterventionInstructionOk?.invoke(item.title, item.instructId)
                    } else {
                        toast("该内容已过期，不能拍摄")
                    }
                }
                OcrEntryAdapter.ItemType.TASK -> {
                    val item = it as OcrTaskListResp.InfoItem
                    if (it.selected) {
                        onTaskOk?.invoke(item.taskName, item.taskId)
                    } else {
                        toast("该任务已全部分析完成，请选择其他任务")
                    }
                }
                else -> {
                }
            }
            // Runs after every branch, including the empty else, so the adapter always receives
            // the checked item.
            ocrEntryAdapter.updateDataSelected(it)

        }
        vm.queryValidError.observe(viewLifecycleOwner) {
            loadingDialog.dismiss()
            // When the error carries no emsg, the dialog is dismissed with no message.
            it.emsg?.let { it1 -> toast(it1) }
        }
        vm.noMore.observe(viewLifecycleOwner) {
            requireView().rfMagic.setNoMoreDataCompat(it)
        }
        // An empty list shows the empty layout and leaves the adapter's current data untouched.
        vm.firstPageData.observe(viewLifecycleOwner) {
            finishLoad()
            when {
                it.isEmpty() -> {
                    requireView().container.showEmptyLayout()
                }
                else -> {
                    ocrEntryAdapter.setData(it)
                    requireView().container.showDataLayout()
                }
            }
        }
        vm.firstPageError.observe(viewLifecycleOwner) {
            finishLoad()
            // For other error codes the error layout is shown. A toast appears only when the data
            // layout was visible, that is, when a reload failed over data already on screen.
            when (it.ecode) {
                // this error code is shown as the empty state instead of the error state
                9040001 -> {
                    requireView().container.showEmptyLayout()
                    it.emsg?.let { it1 -> toast(it1) }
                }
                else -> {
                    if (requireView().dataLayout.isVisible) {
                        it.emsg?.let { it1 -> toast(it1) }
                    }
                    requireView().container.showErrorLayout()
                }
            }
        }
        // Every next-page result ends the load-more animation and switches back to the data
        // layout. An empty page adds nothing and shows a hint toast only while currentLoadTask is
        // true.
        vm.nextPageData.observe(viewLifecycleOwner) {
            requireView().rfMagic.finishLoadMoreCompat()
            finishLoad()
            requireView().container.showDataLayout()
            when {
                it.isEmpty() -> {
                    if (vm.currentLoadTask.value == true) {
                        toast("未找到任务，继续上拉加载更早任务")
                    }
                }
                else -> {
                    ocrEntryAdapter.appendData(it)
                }
            }
        }
        vm.nextPageError.observe(viewLifecycleOwner) {
            Log.d(TAG, "*****************nextPageDataError, ${it.ecode}")
            requireView().rfMagic.finishLoadMoreCompat()
            finishLoad()
            // The failure message goes to toastOnFailed even when emsg is null.
            toastOnFailed(it.emsg)
        }
    }

    private fun finishLoad() {
        if (!requireActivity().isFinishing) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the view model to stop any load still running once the fragment is destroyed.
        vm.cancelLoading()
    }

    // Returns null without showing anything when the fragment has no context. The two-argument
    // call inside resolves to the imported toast(Context, String), not to this private overload.
    private fun toast(msg: String) = context?.let {
        toast(it, msg)
    }
}
