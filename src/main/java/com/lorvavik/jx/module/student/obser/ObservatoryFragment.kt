/*
 * Shows the observatory's knowledge points as a paged list. load(1) fills the first page behind a
 * loading, error and data layout switch, and scrolling near the end asks for the next page, with
 * KListHelper drawing the rows and footers. The scroll listener and the request callbacks share
 * currentPage and isLoading: currentPage moves only when a page succeeds, and isLoading keeps a
 * second request from starting while one is out. Each request carries cancelHandle, which is
 * cancelled in onDestroyView, because the callbacks reach the list through requireView(), and that
 * throws once the view is gone.
 */
package com.lorvavik.jx.module.student.obser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.baseutil.listenLastChildViewPosition
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.common.CommonErrorLayout
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.OkayBaseFragment
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp

/**
 * The observatory: the knowledge points with lessons, a page at a time as the list nears its
 * end; a row opens the point's lessons (KListHelper → ObserLessonListActivity). The main page
 * keeps one but gives it no tab.
 */
class ObservatoryFragment : OkayBaseFragment() {

    /**
     * Builds the list's pages and footers and tells whether more data is expected.
     */
    private val listHelper = KListHelper()
    private val cancelHandle = HttpCancelHandle()
    /**
     * Last page that loaded successfully; 0 before the first success.
     */
    private var currentPage = 0
    /**
     * True from the start of a request until its success or failure.
     */
    private var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.obser_fragment_observatory, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers the loading, error and data views so showLoadingLayout, showErrorLayout and
        // showDataLayout can switch among them.
        view.initLayoutChangeAble(view.findViewById(R.id.loading), view.findViewById(R.id.errorLayout), null,
            view.findViewById(R.id.dataLayout))
        recyclerView().layoutManager = LinearLayoutManager(view.context)
        recyclerView().listenLastChildViewPosition {
            // Loads the next page only when the listener's value is 3 or less, KListHelper expects
            // more and nothing is loading, so repeated scroll events cannot fire duplicate
            // requests.
            if (it <= 3 && listHelper.hasMoreData && !isLoading) load(currentPage + 1)
        }
        // Retry restarts from page 1, going back to the full-screen loading layout.
        view.findViewById<CommonErrorLayout>(R.id.errorLayout).setRetryClickListener { load(1) }
        load(1)
    }

    /**
     * Looked up on each call; requireView() throws when the fragment has no view.
     */
    private fun recyclerView() = requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private fun load(page: Int) {
        isLoading = true
        // The first page shows the full-screen loading layout; later pages show a loading footer
        // under the rows already listed.
        if (page == 1) view?.showLoadingLayout() else listHelper.makeFooterLoading(recyclerView())
        OkayHttpPost<ObserKListResp>(OkayUrls.baseHost + "sapi/content/observe/k_list")
            .params {
                it.put("currentpage", page)
                it.put("pagesize", KListHelper.pageSize)
                // Identifies the user by the current token and uid.
                it.put("token", OKUser.token).put("uid", OKUser.uid)
            }.onSuccess { resp ->
                isLoading = false
                // Set only on success, so if page 2 fails, currentPage stays 1 and the next
                // trigger asks for page 2 again.
                currentPage = page
                // Missing data or a missing list counts as an empty page.
                val list = resp.data?.list.orEmpty()
                when {
                    // Page 1 always goes to makeFirstPage, even when empty, after switching to the
                    // data layout.
                    page == 1 -> {
                        view?.showDataLayout()
                        listHelper.makeFirstPage(recyclerView(), list)
                    }
                    // An empty later page shows the no-more footer.
                    list.isEmpty() -> listHelper.makeFooterNoMore(recyclerView())
                    else -> listHelper.makeNextPage(recyclerView(), list)
                }
            }.onFailed { msg, _ ->
                isLoading = false
                // Failures mirror the loading choice: page 1 shows the error layout, whose retry
                // calls load(1); later pages keep their rows and show an error footer.
                if (page == 1) view?.showErrorLayout() else listHelper.makeFooterError(recyclerView())
                toastOnFailed(msg)
            }.cancelHandle(cancelHandle)
            .request()
    }

    override fun onDestroyView() {
        // Cancels the request in flight before the view is torn down.
        cancelHandle.cancel()
        super.onDestroyView()
    }
}
