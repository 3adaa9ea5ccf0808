/*
 * Shows a paged task list in a RecyclerView inside a SmartRefreshLayout, and hands the layout to
 * show (loading, error, empty or list) to visibleSingleChild. onViewCreated wires the views,
 * attaches a callback object to a presenter and asks for the first page. Each presenter callback
 * goes to a private handler that first returns if the view is gone, then finishes the pull state,
 * updates the adapter's list and picks the layout to show. A nested wrapper fragment asks a model
 * whether tasks exist and then puts either a no-task placeholder or this list fragment into its
 * container.
 */
package com.lorvavik.jx.ocr.view.entry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.bean.OcrTaskListResp
import com.lorvavik.jx.ocr.widget.OcrSimpleLoadingProgressBar
import com.lorvavik.jx.ocr.widget.dp2px
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.toast
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.MagicCommonAbnormalLayout
import com.lorvavik.magic.sdk.ui.pullRefresh.disableAutoLoadMore
import com.lorvavik.magic.sdk.ui.pullRefresh.finishLoadMore2
import com.lorvavik.magic.sdk.ui.pullRefresh.setOnRefreshLoadMoreListener2
import com.lorvavik.magic.sdk.ui.pullRefresh.PullLayoutDoubleListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout

internal class TaskInstructionListFragment : Fragment() {

    /**
     * Read when a row is clicked, not when the adapter is built, so a listener assigned after
     * onViewCreated still receives clicks; null means clicks do nothing.
     */
    var onItemClickListener: ((OcrTaskListResp.InfoItem) -> Unit)? = null
    /**
     * Stores the id on the adapter and redraws every row; it needs an attached view, because
     * requireView throws once the view is destroyed.
     */
    var selectedHandle: OcrEntryListSelectedHandle = object : OcrEntryListSelectedHandle {
        override fun notifySelected(id: Long) {
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TaskInstructionListAdapter)?.let {
                it.selectedID = id
                it.notifyDataSetChanged()
            }
        }
    }
        /**
         * Outside code can pass the handle on, but only this class can replace it.
         */
        private set

    /**
     * The presenter belongs to the fragment instance, not to its view, so it lives across view
     * re-creation.
     */
    private val presenter = TaskInstructionPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ocr_fragment_entry_list_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.visibleSingleChild(requireView().findViewById(R.id.loadingLayout))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(TaskInstructionItemDecoration())
        // The adapter only forwards clicks; selection state is set separately through
        // selectedHandle.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = TaskInstructionListAdapter {
            onItemClickListener?.invoke(it)
        }
        // Refresh is off and auto load-more is off, so loadNextPage runs only on a manual pull-up,
        // the retry-free empty-layout button, or presenter-driven paths.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).disableAutoLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener2(object : PullLayoutDoubleListener {
            override fun onRefresh() {
                presenter.loadFirstPage()
            }

            override fun onLoadMore() {
                presenter.loadNextPage()
            }
        })
        // Retry shows the loading layout and starts over from the first page.
        requireView().findViewById<ErrorLayout>(R.id.errorLayout).components.retryButton.setOnClickListener2 {
            view.visibleSingleChild(requireView().findViewById(R.id.loadingLayout))
            presenter.loadFirstPage()
        }
        // This button asks for the next page rather than the first, so its result arrives in
        // nextPageLoaded or nextPageError.
        requireView().findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).setButton1(true, "更多任务") {
            view.visibleSingleChild(requireView().findViewById(R.id.loadingLayout))
            presenter.loadNextPage()
        }
        // Runs before the new callback object is attached and the first request is sent, so the
        // presenter starts fresh for each new view.
        presenter.reset()
        presenter.view = object : TaskInstructionListView {
            override fun onFirstPageLoaded(list: List<OcrTaskListResp.InfoItem>) {
                firstPageLoaded(list)
            }

            override fun onFirstPageError(code: Int?, msg: String?) {
                firstPageError(code, msg)
            }

            override fun onNextPageLoaded(list: List<OcrTaskListResp.InfoItem>) {
                nextPageLoaded(list)
            }

            override fun onNextPageError(code: Int?, msg: String?) {
                nextPageError(code, msg)
            }
        }
        presenter.loadFirstPage()
    }

    private fun firstPageLoaded(list: List<OcrTaskListResp.InfoItem>) {
        // Presenter results can arrive after onDestroyView; without this check requireView would
        // throw.
        if (view == null) {
            return
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TaskInstructionListAdapter)?.let {
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            it.list.clear()
            it.list.addAll(list)
            it.notifyDataSetChanged()
            // An empty first page (0 items) shows emptyLayout; any other size shows the list.
            requireView().visibleSingleChild(
                if (list.isEmpty()) {
                    requireView().findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout)
                } else {
                    requireView().findViewById(R.id.refreshLayout)
                }
            )
        }
    }

    private fun firstPageError(code: Int?, msg: String?) {
        if (view == null) {
            return
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TaskInstructionListAdapter
        // When rows from an earlier load are still present they stay on screen and only a toast
        // appears; with no rows the full error layout is shown.
        if (adapter != null && adapter.list.isNotEmpty()) {
            toastOnFailed(msg)
        } else {
            requireView().visibleSingleChild(requireView().findViewById<ErrorLayout>(R.id.errorLayout))
        }
    }

    private fun nextPageLoaded(list: List<OcrTaskListResp.InfoItem>) {
        if (view == null) {
            return
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore2()
        // An empty next page keeps the current rows and shows a toast when any exist; with no
        // rows, for example after the empty-layout button, the empty layout stays in view.
        if (list.isEmpty()) {
            if (existsList()) {
                toast(requireView().context, "未找到任务，继续上拉加载更早任务")
            } else {
                requireView().visibleSingleChild(requireView().findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout))
            }
        } else {
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? TaskInstructionListAdapter)?.let {
                // New items are appended after the existing ones, unlike firstPageLoaded, which
                // clears the list first.
                it.list.addAll(list)
                it.notifyDataSetChanged()
                requireView().visibleSingleChild(requireView().findViewById(R.id.refreshLayout))
            }
        }
    }

    private fun nextPageError(code: Int?, msg: String?) {
        if (view == null) {
            return
        }
        // With rows present the error is a toast over the list; with none the error layout
        // replaces everything.
        if (existsList()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore2()
            toastOnFailed(msg)
        } else {
            requireView().visibleSingleChild(requireView().findViewById<ErrorLayout>(R.id.errorLayout))
        }
    }

    private fun existsList(): Boolean {
        // Counts the adapter's items, and a missing adapter counts as 0.
        return (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the presenter along with the view; a late result that still arrives is stopped by
        // the view null checks.
        presenter.reset()
    }

    /**
     * Decides between the list and the no-task placeholder before any list is created.
     */
    internal class NotSureEmptyWrapFragment : Fragment() {

        /**
         * Passes the inner list's selectedHandle with each clicked item, so the receiver can mark
         * that id as selected.
         */
        var onItemClickListener: ((OcrTaskListResp.InfoItem, handle: OcrEntryListSelectedHandle) -> Unit)? = null
        private val model = OcrEntryModel2()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.ocr_fragment_entry_list_task_wrap, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // start runs once for each view creation and again on each retry.
            start()
            requireView().findViewById<ErrorLayout>(R.id.errorLayout).components.retryButton.setOnClickListener2 {
                start()
            }
        }

        private fun start() {
            requireView().visibleSingleChild(requireView().findViewById<OcrSimpleLoadingProgressBar>(R.id.loadingLayout))
            // The success callback gets exists: false places NoTaskFragment, true places a new
            // list fragment whose clicks are forwarded here.
            model.checkTaskExists({ exists ->
                requireView().visibleSingleChild(requireView().findViewById<FrameLayout>(R.id.dataWrapLayout))
                childFragmentManager.beginTransaction().replace(
                    R.id.dataWrapLayout,
                    if (!exists) NoTaskFragment() else {
                        TaskInstructionListFragment().apply {
                            onItemClickListener = {
                                this@NotSureEmptyWrapFragment.onItemClickListener?.invoke(it, selectedHandle)
                            }
                        }
                    }
                ).commitNowAllowingStateLoss()
            }, { _, _ ->
                requireView().visibleSingleChild(requireView().findViewById<ErrorLayout>(R.id.errorLayout))
            })
        }

        /**
         * Cancels the pending check so its callbacks do not call requireView on a destroyed view.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            model.cancel()
        }

    }

    /**
     * Builds its placeholder in code, with no layout resource.
     */
    internal class NoTaskFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FrameLayout {
            return FrameLayout(inflater.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                addView(
                    MagicCommonAbnormalLayout(inflater.context).apply {
                        // Shifts the placeholder up by 45 dp converted to pixels.
                        translationY = inflater.context.dp2px(-45) * 1F
                        set(R.drawable.magic_sdk_common_state_holder_1, null, "没有要拍照的任务，过段时间再来吧")
                        tv2.setTextSize(16F)
                    },
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }

    }

}
