/*
 * Shows instruction items from a presenter; pull-up loads more and pull-to-refresh is off. The
 * presenter reports through the view object set in onViewCreated. A first page replaces the
 * adapter's list and shows either the empty layout or the list; a next page is appended. Callers
 * receive taps, the empty layout's button press and the first page's outcome through the setters,
 * and mark the picked item through selectedHandle. Destroying the view resets the presenter.
 */
package com.lorvavik.jx.ocr.view.entry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.bean.OcrJkInterventionInstructionListResp
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.toastOnFailed
import com.lorvavik.phone.bridge.ui.ErrorLayout
import com.lorvavik.phone.bridge.ui.MagicCommonAbnormalLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The entry picker's page of teacher instructions (教空指令): pages of 5 from
 * SpaceInstructionListPresenter, loading more on pull-up; one of loading, list, error or empty
 * shows at a time.
 */
class OcrJkInstructionListFragment : Fragment() {

    /**
     * Nullable callbacks may be set before or after the view exists; any that is not set is
     * skipped.
     */
    private var onItemClick: ((OcrJkInterventionInstructionListResp.Item) -> Unit)? = null
    private var onClickEmptyIKnow: (() -> Unit)? = null
    private var onEmpty: (() -> Unit)? = null
    private var onData: (() -> Unit)? = null
    private val presenter = SpaceInstructionListPresenter()
    /**
     * The lambda reads onItemClick at tap time, so a listener set later still takes effect.
     */
    private val adapter = SpaceInstructionListAdapter { onItemClick?.invoke(it) }

    /** Marks the instruction with this id as the picked one. */
    val selectedHandle: OcrEntryListSelectedHandle = object : OcrEntryListSelectedHandle {
        override fun notifySelected(id: Long) {
            // Rebinds every row, so the previously picked row loses its mark.
            adapter.selectedID = id
            adapter.notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(block: (OcrJkInterventionInstructionListResp.Item) -> Unit) {
        onItemClick = block
    }

    fun setOnClickEmptyIKnow(block: () -> Unit) {
        onClickEmptyIKnow = block
    }

    fun setOnEmpty(block: () -> Unit) {
        onEmpty = block
    }

    fun setOnData(block: () -> Unit) {
        onData = block
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ocr_fragment_entry_list_task, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).let {
            // Only loading more is enabled; a fresh first page comes from reload.
            it.setEnableRefresh(false)
            it.setOnLoadMoreListener { presenter.loadNextPage() }
        }
        view.findViewById<ErrorLayout>(R.id.errorLayout).components.retryButton.setOnClickListener2 { reload() }
        view.findViewById<MagicCommonAbnormalLayout>(R.id.emptyLayout).let {
            it.set(R.drawable.magic_sdk_common_state_holder_1, "暂时没有需要拍摄的教空指令", null)
            it.setButton1(true, "我知道了") { onClickEmptyIKnow?.invoke() }
        }
        presenter.view = object : SpaceInstructionListView {
            override fun onFirstPageLoaded(list: List<OcrJkInterventionInstructionListResp.Item>) {
                adapter.list.clear()
                adapter.list.addAll(list)
                adapter.notifyDataSetChanged()
                // An empty first page shows the empty layout and calls onEmpty; otherwise the list
                // shows and onData is called.
                if (list.isEmpty()) {
                    show(R.id.emptyLayout)
                    onEmpty?.invoke()
                } else {
                    show(R.id.refreshLayout)
                    onData?.invoke()
                }
            }

            override fun onFirstPageError(code: Int?, msg: String?) {
                // Only a first-page error replaces the list with the error layout, whose retry
                // button calls reload.
                show(R.id.errorLayout)
            }

            override fun onNextPageLoaded(list: List<OcrJkInterventionInstructionListResp.Item>) {
                // finishLoadMore ends the pull-up loading on both success and error.
                view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                adapter.list.addAll(list)
                adapter.notifyDataSetChanged()
            }

            override fun onNextPageError(code: Int?, msg: String?) {
                view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // A failed next page keeps the rows already shown and only toasts the message.
                toastOnFailed(msg)
            }
        }
        // Asks for the first page as soon as the view exists.
        reload()
    }

    /** Loads the first page again; the pick is cleared. */
    fun reload() {
        // Before the view exists or after it is gone, reload does nothing.
        val view = view ?: return
        // Emptying the adapter first leaves no old rows behind the loading layout.
        adapter.clear()
        adapter.notifyDataSetChanged()
        show(R.id.loadingLayout)
        presenter.clear()
        presenter.loadFirstPage()
        // Scrolls to the top so the new first page starts in view.
        view.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    private fun show(id: Int) {
        // Passes the layout with this id to visibleSingleChild on the fragment's root view.
        view?.visibleSingleChild(view?.findViewById(id))
    }

    override fun onDestroyView() {
        // Resets the presenter together with the view, since its view callback refers to the
        // destroyed layout.
        presenter.reset()
        super.onDestroyView()
    }
}
